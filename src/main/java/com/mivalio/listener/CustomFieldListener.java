package com.mivalio.listener;

import com.mivalio.models.userdata.Item;

/**
 * The owner of editable document fields: which field is in use, and which of its documents to
 * delete.
 */
public interface CustomFieldListener {

    void setCustomFieldPosition(Item item);

    void deleteCustomFieldDocument(int position);
}
