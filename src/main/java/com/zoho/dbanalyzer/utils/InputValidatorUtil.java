/*
 * Checks the input configuration for shapes that break later processing, and throws
 * `InputInvalidException` on the first problem it finds. Which sections are checked depends on
 * flags in `DBAnalyzerConfig`. In common mode, the shared table section is checked and schema or
 * data only when present. Otherwise each enabled comparison's own section is checked, and that
 * section must then exist.
 */
package com.zoho.dbanalyzer.utils;

import com.zoho.dbanalyzer.config.DBAnalyzerConfig;
import com.zoho.dbanalyzer.exception.InputInvalidException;
import com.zoho.dbanalyzer.model.input.Column;
import com.zoho.dbanalyzer.model.input.Datatypes;
import com.zoho.dbanalyzer.model.input.Input;
import com.zoho.dbanalyzer.model.input.RuleGroup;
import com.zoho.dbanalyzer.model.input.Table;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class InputValidatorUtil {

	public static void inputValidate(Input inputConf) {
		// In common mode the common section must be present, or the call throws
		// `NullPointerException` instead.
		if(DBAnalyzerConfig.isCommonTableInput()) {
			inputTableColumnValidate(inputConf.getCommon().getTable());
			if(inputConf.getSchema() != null)
				inputRuleGroupValidate(inputConf.getSchema().getRuleGroup());
			if(inputConf.getData() != null) {
				inputRuleGroupValidate(inputConf.getData().getRuleGroup());
				dataValidate(inputConf.getData().getDatatypes());
			}
		} else {
			if(DBAnalyzerConfig.isDataCompare()) {
				inputTableColumnValidate(inputConf.getData().getTable());
				inputRuleGroupValidate(inputConf.getData().getRuleGroup());
				dataValidate(inputConf.getData().getDatatypes());
			}
			if(DBAnalyzerConfig.isSchemaCompare()) {
				inputTableColumnValidate(inputConf.getSchema().getTable());
				inputRuleGroupValidate(inputConf.getSchema().getRuleGroup());				
			}
		}
	}
	
	private static void dataValidate(Datatypes datatypes) {
		// Exactly one of include and exclude must be set: both null fails just as both set does. A
		// null `datatypes` passes.
		if(datatypes != null && (datatypes.getExclude() == null) == (datatypes.getInclude() == null)){
			throw new InputInvalidException("Data types should contain either Include or Exclude, but not both");
		}
	}

	private static void inputTableColumnValidate(Table table) {
		if(table != null) {
			if(table.getExclude() != null && table.getExclude().getTablePattern() == null && table.getExclude().getTables() == null) {
				throw new InputInvalidException("Table exclude should contain either tables or table-patterns.");
			}
			if(table.getInclude() != null) {
				List<Column> list = table.getInclude();
				Set<String> tableNames = new HashSet<>();
				for(Column inc : list) {
					if(inc != null) {
						if(inc.getName() == null || inc.getColumns() == null) { 
							throw new InputInvalidException("Table Include should contain table name and columns."); 
						}
						// The duplicate check is case-sensitive, so "Users" and "users" are both
						// accepted.
						if(!tableNames.add(inc.getName())) {
							throw new InputInvalidException("Table names in column include must not be repetitive.");
						}
						// As with data types, exactly one column list is required.
						if((inc.getColumns().getInclude() == null) == (inc.getColumns().getExclude() == null)) {
							throw new InputInvalidException("Either Include or Exclude should be specified for columns, but not both");
						}
					}
				}
			}
			
		}
	}

	private static void inputRuleGroupValidate(List<RuleGroup> ruleGroups) {
		if(ruleGroups != null && !ruleGroups.isEmpty()) {
			for(RuleGroup ruleGroup : ruleGroups) {
				// Null groups are skipped. Because `&&` binds tighter than `||`, a group fails
				// when it has no rule list, or when it has neither tables nor table patterns.
				if(ruleGroup != null && (ruleGroup.getGroup() == null || ruleGroup.getTables() == null && ruleGroup.getTablePattern() == null)) {
						throw new InputInvalidException("Rule group list provided is invalid");
				}
			}
		}
	}

}
