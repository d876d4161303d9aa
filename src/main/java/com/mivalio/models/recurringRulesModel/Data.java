package com.mivalio.models.recurringRulesModel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A recurring rule and the tasks it will still create.
 */
public class Data {

    @SerializedName("rule")
    private Rule rule;
    @SerializedName("projected_tasks")
    private List<ProjectedTask> projectedTasks;

    public Rule getRule() {
        return rule;
    }

    public List<ProjectedTask> getProjectedTasks() {
        return projectedTasks;
    }
}
