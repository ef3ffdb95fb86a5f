/*
 * Pairs a rule name with a boolean exclude flag; the only constructor requires both values.
 */
package com.zoho.dbanalyzer.model.input;

public class TableRule {

    private String ruleName;
    /**
     * A primitive boolean, so it is never null, unlike the boxed flags in the input classes.
     */
    private boolean exclude;

    public TableRule(String ruleName, boolean exclude) {

        this.ruleName = ruleName;
        this.exclude = exclude;
    }

    public String getRuleName() {

        return this.ruleName;
    }

    public void setRuleName(String ruleName) {

        this.ruleName = ruleName;
    }

    public boolean isExclude() {

        return this.exclude;
    }

    public void setExclude(boolean exclude) {

        this.exclude = exclude;
    }

    @Override
    public String toString() {

        // Wraps the rule name in single quotes, so a null name prints as 'null'.
        return "TableRule{ruleName='" + this.ruleName + '\'' + ", exclude=" + this.exclude + '}';
    }
}
