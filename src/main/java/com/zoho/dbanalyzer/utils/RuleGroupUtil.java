/*
 * Works out, for each table to compare, which named rules are included or excluded, and answers
 * whether a given rule applies to a table. Rule groups attach to tables by exact name or by regex
 * pattern. The map from table to rules is built once and then queried rule by rule.
 */
package com.zoho.dbanalyzer.utils;

import com.zoho.dbanalyzer.model.input.RuleGroup;
import com.zoho.dbanalyzer.model.input.TableRule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class RuleGroupUtil {

	public static Map<String, List<TableRule>> getRuleInclusionExclusionForTable(List<RuleGroup> ruleGroups, Set<String> tablesToCompare) {
		if(ruleGroups != null && !ruleGroups.isEmpty() && tablesToCompare != null) {
			// Keys are lower-cased and each starts with an empty rule list; `ruleGroupCheck` fills
			// these lists in place.
			Map<String, List<TableRule>> tableVsRules = tablesToCompare.stream().collect(Collectors.toMap(String::toLowerCase, v -> new ArrayList<>()));
			ruleGroupCheck(ruleGroups, tableVsRules, tablesToCompare);
			return Collections.unmodifiableMap(new TreeMap<>(tableVsRules));
		}
		return null;
	}
	
	private static void ruleGroupCheck(List<RuleGroup> ruleGroups, Map<String, List<TableRule>> ruleGroupMap, Set<String> tablesToCompare) {
		// Groups are applied in list order. When a later group names the same rule for the same
		// table, it overwrites the exclude flag, so the last matching group wins. Within one
		// group, explicit tables are handled before patterns.
		for(RuleGroup ruleGroup : ruleGroups) {
			if(ruleGroup.getTables() != null) {
				ruleGroup.getTables().stream().map(String::toLowerCase).forEach(t -> {
					if (ruleGroupMap.containsKey(t)) {
						ruleGroup.getGroup().forEach(r -> {
							List<TableRule> tableRules = ruleGroupMap.get(t);
							// Rule names are compared case-sensitively, unlike table names.
							Optional<TableRule> optionalTableRule = tableRules.stream().filter(tr -> tr.getRuleName().equals(r)).findAny();
							if (optionalTableRule.isPresent()) {
								TableRule tableRule = optionalTableRule.get();
								tableRule.setExclude(ruleGroup.isExclude());
							} else {
								tableRules.add(new TableRule(r, ruleGroup.isExclude()));
							}
							ruleGroupMap.replace(t, tableRules);
						});
					}
				});
			}
			if(ruleGroup.getTablePattern() != null) {
				tablesToCompare.stream().map(String::toLowerCase).forEach(t -> {
					if (ruleGroupMap.containsKey(t)) {
						ruleGroup.getTablePattern().forEach(tp -> {
							// The pattern must match the whole lower-cased name, ignoring case. It
							// is recompiled for every table.
							Matcher matcher = Pattern.compile(tp, Pattern.CASE_INSENSITIVE).matcher(t);
							if(matcher.matches()) {
								ruleGroup.getGroup().forEach(r -> {
									List<TableRule> tableRules = ruleGroupMap.get(t);
									Optional<TableRule> optionalTableRule = tableRules.stream().filter(tr -> tr.getRuleName().equals(r)).findAny();
									if (optionalTableRule.isPresent()) {
										TableRule tableRule = optionalTableRule.get();
										tableRule.setExclude(ruleGroup.isExclude());
									} else {
										tableRules.add(new TableRule(r, ruleGroup.isExclude()));
									}
									ruleGroupMap.replace(t, tableRules);
								});
							}
						});
					}
				});
			}
		}
	}
	
	/**
	 * A null list, or a rule not in the list, means the rule applies. For example, with list
	 * [("pk", exclude=true)], "pk" gives false and "fk" gives true.
	 */
	public static boolean checkIfRuleToApply(List<TableRule> rulesToApply, String rule) {
		if(rulesToApply == null)
			return true;
		Optional<TableRule> optionalTableRule = rulesToApply.stream().filter(r -> r.getRuleName().equals(rule)).findAny();
		return !optionalTableRule.isPresent() || !optionalTableRule.get().isExclude();
	}
}
