/*
 * Shows the projected tasks of one recurring rule and lets the user cancel chosen dates, restore a
 * cancelled date or delete the whole rule. Setup reads the current job from the intent and loads
 * the rule; each response goes through prepareRecurringRule, which sets which views are visible
 * and fills or refreshes the list adapter. The adapter reports the selection count and the
 * selected entries back to the activity through callbacks. Each successful exception change
 * reloads the rule in refresh mode, and a successful delete returns a result to the caller and
 * exits.
 */
package com.mivalio.activity

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.mivalio.R
import com.mivalio.adapters.RecurringRuleTaskAdapter
import com.mivalio.appdata.Dependencies
import com.mivalio.dialog.DialogWithListAndRadioButton
import com.mivalio.dialog.OptionsDialog
import com.mivalio.listener.OnCountChange
import com.mivalio.listener.OnDisableSelectedListener
import com.mivalio.listener.OnItemSelectedListener
import com.mivalio.models.BaseModel
import com.mivalio.models.alltaskdata.Data
import com.mivalio.models.recurringRulesModel.ProjectedTask
import com.mivalio.models.recurringRulesModel.RecurringRuleModel
import com.mivalio.models.userdata.UserData
import com.mivalio.retrofit2.APIError
import com.mivalio.retrofit2.CommonParams
import com.mivalio.retrofit2.ResponseResolver
import com.mivalio.retrofit2.RestClient
import com.mivalio.structure.BaseActivity
import com.mivalio.utility.Transition
import com.mivalio.utility.Utils

import kotlinx.android.synthetic.main.activity_recurring_rule.*

import org.json.JSONArray

class RecurringRuleActivity : BaseActivity(), View.OnClickListener {

    /**
     * The job whose rule is shown; its recurringId is sent with every request and its jobId only
     * when loading the rule.
     */
    private var currentJob: Data? = null

    /**
     * Filled from the launching intent's extra keyed by the UserData class name.
     */
    private lateinit var userData: UserData

    /**
     * Holds the list the adapter passes to deleteTask; it must be assigned before
     * apiAddVendorRecurringExceptions reads it.
     */
    private lateinit var deleteTaskList: ArrayList<String>

    /**
     * Created by the first, non-refresh load; later refresh loads reuse it.
     */
    private lateinit var recurringRuleTaskAdapter: RecurringRuleTaskAdapter

    /**
     * Order matters: the layout must be set before the synthetic views are touched, and the bundle
     * must be read before the first request needs currentJob. That first load passes false so the
     * adapter gets created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recurring_rule)
        setString()
        setListener()
        getBundleData()
        apiViewRecurringRule(false)
    }

    private fun setString() {
        tvHeading.text = getString(R.string.recurring_rule)
    }

    private fun setListener() {
        // isClickable is cleared after the listeners are registered, because setOnClickListener
        // makes a view clickable again. Cancel-selected stays inert until the adapter reports a
        // nonzero count.
        Utils.setOnClickListener(this, tvDeleteRule, ibBack, tvCancelSelected)
        tvCancelSelected.isClickable = false
    }

    /**
     * The launching intent must carry both extras; the casts are to non-null types, so a missing
     * extra throws here.
     */
    private fun getBundleData() {
        userData = intent.getSerializableExtra(UserData::class.java.name) as UserData
        currentJob = intent.getSerializableExtra("current_task") as Data
    }

    /**
     * Asks the server for the rule and its projected tasks, converts the response body to the rule
     * Data model and hands it to prepareRecurringRule. isRefresh only selects whether the adapter
     * is built or updated.
     */
    private fun apiViewRecurringRule(isRefresh: Boolean) {
        val params = CommonParams.Builder().add("app_access_token", Dependencies.getAccessToken(this))
                .add("app_device_type", Dependencies.getDeviceType(this)).add("recurring_id", currentJob?.recurringId).add("job_id", currentJob?.jobId).build()
        RestClient.getApiInterface(this)
                .viewVendorRecurringTask(params.map).enqueue(object : ResponseResolver<BaseModel>(this, true, true) {
                    override fun success(baseModel: BaseModel?) {
                        val recurringRuleModel = RecurringRuleModel()
                        recurringRuleModel.data = baseModel?.toResponseModel(com.mivalio.models.recurringRulesModel.Data::class.java)
                        prepareRecurringRule(recurringRuleModel.data, isRefresh)
                    }

                    override fun failure(error: APIError?) {}
                })
    }

    /**
     * Visibility is set in three passes, and the last pass decides the list and the empty-state
     * text. Example: an active rule with no projected tasks keeps the button bar and shadow
     * visible, sets the text to no task available, then the third check hides the list and shows
     * that text. An inactive rule hides everything except the deleted-rule message.
     */
    fun prepareRecurringRule(data: com.mivalio.models.recurringRulesModel.Data, isRefresh: Boolean) {

        val allProjectedTask = ArrayList<ProjectedTask>()

        allProjectedTask.addAll(data.projectedTasks)

        if (!data.rule.isActive) {
            llRecurringButton.visibility = View.GONE
            activity_rule_view_shadow.visibility = View.GONE
            rvRecurringTask.visibility = View.GONE
            tvNoData.visibility = View.VISIBLE
        } else {
            tvNoData.visibility = View.GONE
            rvRecurringTask.visibility = View.VISIBLE
            activity_rule_view_shadow.visibility = View.VISIBLE
            llRecurringButton.visibility = View.VISIBLE
        }
        if (!data.rule.isActive) {
            tvNoData.text = getString(R.string.this_rule_has_been_deleted)
        } else {
            tvNoData.text = getString(R.string.no_task_available)
        }
        if (Utils.hasData(allProjectedTask) && data.rule.isActive) {
            rvRecurringTask.visibility = View.VISIBLE
            tvNoData.visibility = View.GONE
        } else {
            rvRecurringTask.visibility = View.GONE
            tvNoData.visibility = View.VISIBLE
        }
        // A refresh assumes invokeAdapter has already run; refreshing before any first load would
        // hit the uninitialized lateinit adapter.
        if (isRefresh)
            recurringRuleTaskAdapter.updateAdapter(allProjectedTask)
        else
            invokeAdapter(allProjectedTask)

    }

    private fun invokeAdapter(allProjectedTask: ArrayList<ProjectedTask>) {
        rvRecurringTask.layoutManager = LinearLayoutManager(this@RecurringRuleActivity)

        // The count callback turns cancel-selected on and off. For a count of 3 the label becomes
        // the cancel_selected string followed by (3), shown in the highlight color; at 0 it goes
        // back to the plain label in black and is not clickable.
        recurringRuleTaskAdapter = RecurringRuleTaskAdapter(allProjectedTask, object : OnCountChange {
            override fun onCountChanged(count: Int) {
                if (count > 0) {
                    tvCancelSelected.isClickable = true
                    tvCancelSelected.text = String.format(getString(R.string.cancel_selected) + "($count)")
                    tvCancelSelected.setTextColor(ContextCompat.getColor(this@RecurringRuleActivity, R.color.heading_underline_color))
                } else {
                    tvCancelSelected.isClickable = false
                    tvCancelSelected.text = getString(R.string.cancel_selected)
                    tvCancelSelected.setTextColor(ContextCompat.getColor(this@RecurringRuleActivity, R.color.black))
                }
            }

            override fun deleteTask(arrayList: ArrayList<String>) {
                deleteTaskList = arrayList
            }

        }, object : OnItemSelectedListener {
            // Restoring one cancelled date is sent as a single exceptions value, not an array.
            override fun apiRemoveException(date: String) {
                apiRemoveVendorRecurringExceptions(date)
            }

        })
        rvRecurringTask.adapter = recurringRuleTaskAdapter
    }

    /**
     * On success the server message is returned under key_message with RESULT_OK, so the opening
     * screen can show it after this one exits.
     */
    private fun apiDeleteVendorRecurringRule() {
        val params = CommonParams.Builder().add("app_access_token", Dependencies.getAccessToken(this)).add("app_device_type", Dependencies.getDeviceType(this)).add("recurring_id", currentJob?.recurringId).build()
        RestClient.getApiInterface(this).deleteVendorRecurringTask(params.map).enqueue(object : ResponseResolver<BaseModel>(this, true, true) {
            override fun success(baseModel: BaseModel?) {
                val returnIntent = Intent()
                returnIntent.putExtra("key_message", baseModel?.message)
                this@RecurringRuleActivity.setResult(RESULT_OK, returnIntent)
                this@RecurringRuleActivity.onBackPressed()
            }

            override fun failure(error: APIError?) {}
        })
    }

    override fun onBackPressed() {
        Transition.exit(this)
    }

    /**
     * A successful removal reloads the rule in refresh mode so the list shows the restored date.
     */
    fun apiRemoveVendorRecurringExceptions(date: String) {
        val params = CommonParams.Builder().add("app_access_token", Dependencies.getAccessToken(this)).add("app_device_type", Dependencies.getDeviceType(this)).add("recurring_id", currentJob?.recurringId).add("exceptions", date).build()

        RestClient.getApiInterface(this).removeVendorRecurringExceptions(params.map).enqueue(object : ResponseResolver<BaseModel>(this, true, true) {
            override fun success(baseModel: BaseModel?) {
                apiViewRecurringRule(true)
            }

            override fun failure(error: APIError?) {

            }
        })
    }

    /**
     * Every entry of deleteTaskList is copied in order into a JSONArray; two selected entries give
     * an array of two strings. carry_forward is 0 when the dialog reports isDisable and 1
     * otherwise.
     */
    private fun apiAddVendorRecurringExceptions(isDisable: Boolean) {
        val array = JSONArray()
        if (!Utils.isEmpty(deleteTaskList)) {
            val entries = deleteTaskList.size
            for (entryNo in 0 until entries) {
                array.put(deleteTaskList[entryNo])
            }
        }
        val params = CommonParams.Builder()
        params.add("app_access_token", Dependencies.getAccessToken(this)).add("app_device_type", Dependencies.getDeviceType(this)).add("recurring_id", currentJob?.recurringId).add("exceptions", array)
        if (isDisable)
            params.add("carry_forward", 0)
        else
            params.add("carry_forward", 1)

        RestClient.getApiInterface(this).addVendorRecurringExceptions(params.build().map).enqueue(object : ResponseResolver<BaseModel>(this, true, true) {
            // The selection is cleared before the reload so entries already sent are not sent
            // again.
            override fun success(baseModel: BaseModel?) {
                deleteTaskList.clear()
                apiViewRecurringRule(true)
            }

            override fun failure(error: APIError?) {}
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // The dialog's choice arrives as isDisable, which sets carry_forward for the batch of
            // selected entries.
            R.id.tvCancelSelected -> DialogWithListAndRadioButton.with(this).show(getString(R.string.disable_selected_dates), object : OnDisableSelectedListener {
                override fun apiAddExceptions(isDisable: Boolean) {
                    apiAddVendorRecurringExceptions(isDisable)
                }
            })

            R.id.tvDeleteRule -> {
                // The rule is deleted only after the user confirms; the negative action does
                // nothing beyond closing the dialog.
                OptionsDialog.Builder(this).message(R.string.are_you_sure_delete_rule).positiveButton(R.string.delete_text).negativeButton(R.string.cancel_text).listener(object : OptionsDialog.Listener {
                    override fun performPositiveAction(purpose: Int, backpack: Bundle?) {
                        apiDeleteVendorRecurringRule()
                    }

                    override fun performNegativeAction(purpose: Int, backpack: Bundle?) {
                    }
                }).build().show()
            }

            R.id.ibBack -> onBackPressed()
        }
    }
}
