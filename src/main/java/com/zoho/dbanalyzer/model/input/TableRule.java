package com.zoho.dbanalyzer.model.input;

/**
 * A rule name paired with its mode. Exclude set to true marks an exclusion rule, and false marks
 * an inclusion rule.
 */
public class TableRule {

    private String ruleName;
    private boolean exclude;

    /**
     * The table argument becomes ruleName and type becomes exclude.
     */
    public TableRule(String table, boolean type) {

        this.ruleName = table;
        this.exclude = type;
    }

    public String getRuleName() {

        return this.ruleName;
    }

    public void setRuleName(String table) {

        this.ruleName = table;
    }

    public boolean isExclude() {

        return this.exclude;
    }

    public void setExclude(boolean type) {

        this.exclude = type;
    }

    @Override
    public String toString() {

        return "TableRule{ruleName='" + this.ruleName + '\'' + ", exclude=" + this.exclude + '}';
    }
}
