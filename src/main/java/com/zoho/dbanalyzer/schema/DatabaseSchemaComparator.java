/*
 * Compares the schema of each table in the source and destination database models. Tables found on
 * only one side become EXTRA_TABLE or MISSING_TABLE diffs. Each table that exists in both models
 * then goes through the column checks, followed by the primary key, unique key, index and foreign
 * key checks that the rules allow. Columns, indexes and foreign keys are paired by name ignoring
 * case, through TreeMaps built by byName. Every diff goes through the inherited addDiff to the one
 * shared writer, with the table name and the MODULE value. Progress is counted once per common
 * table.
 */
package com.zoho.dbanalyzer.schema;

import com.zoho.database.model.Column;
import com.zoho.database.model.DataBase;
import com.zoho.database.model.ForeignKey;
import com.zoho.database.model.Index;
import com.zoho.database.model.PrimaryKey;
import com.zoho.database.model.Table;
import com.zoho.dbanalyzer.config.DBComparatorObject;
import com.zoho.dbanalyzer.io.DiffWriter;
import com.zoho.dbanalyzer.model.DBType;
import com.zoho.dbanalyzer.model.SchemaDiffType;
import com.zoho.dbanalyzer.model.diff.SchemaDiff;
import com.zoho.dbanalyzer.model.input.Schema;
import com.zoho.dbanalyzer.model.input.TableRule;
import com.zoho.dbanalyzer.progress.ProgressNotifier;
import com.zoho.dbanalyzer.utils.CollectionUtil;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * The DATABASE_VS_DATABASE comparator: compares the source and destination schema tables, and for
 * each table in both its columns, primary key, unique keys, indexes and foreign keys. Each check
 * runs only when the table's rules let its rule name apply; names match ignoring case.
 */
public class DatabaseSchemaComparator extends DiffGenerator implements SchemaComparator {

	private static final String MODULE = "";

	/**
	 * The fields are set once in the constructor and are read, never changed, by the compare
	 * methods.
	 */
	private final DBComparatorObject comparatorObj;
	private final Map<String, List<TableRule>> rules;
	private final Map<String, Set<String>> columnsToCompare;
	private final DiffWriter writer;
	private final DBType sourceType;
	private final DBType destinationType;
	private final Schema schemaConf;

	/**
	 * rules is keyed by lower-cased table name and may be null (then every rule applies);
	 * columnsToCompare is the schema column include list, also keyed by lower-cased table name.
	 */
	public DatabaseSchemaComparator(DBComparatorObject comparatorObj, Map<String, List<TableRule>> rules, Map<String, Set<String>> columnsToCompare) {
		this.comparatorObj = comparatorObj;
		this.rules = rules;
		this.columnsToCompare = columnsToCompare;
		this.writer = comparatorObj.getDbFileWriter();
		this.sourceType = comparatorObj.getSourceDBType();
		this.destinationType = comparatorObj.getDestDBType();
		// Supplies the max-length, alias and cross-database type tables that the column checks
		// below use.
		this.schemaConf = comparatorObj.getConfigObj().getInputConf().getSchema();
	}

	@Override
	public void compareSchemas() throws Exception {
		Set<String> sourceTables = comparatorObj.getSourceSchemaTables();
		Set<String> destinationTables = comparatorObj.getDestinationSchemaTables();
		Set<String> sourceOnlyTables = CollectionUtil.getElementsPresentInFirstAlone(sourceTables, destinationTables);
		for (String table : sourceOnlyTables) {
			// "true","false" records the table as present in the source and absent from the
			// destination. MISSING_TABLE below uses the reverse.
			addDiff(new SchemaDiff(table, SchemaDiffType.EXTRA_TABLE, "true", "false"), writer, table, MODULE);
		}
		for (String table : CollectionUtil.getElementsPresentInFirstAlone(destinationTables, sourceTables)) {
			addDiff(new SchemaDiff(table, SchemaDiffType.MISSING_TABLE, "false", "true"), writer, table, MODULE);
		}
		// Tables listed on both sides, kept in the source set's iteration order.
		List<String> commonTables = sourceTables.stream().filter(table -> !sourceOnlyTables.contains(table)).collect(Collectors.toList());
		ProgressNotifier notifier = comparatorObj.getConfigObj().getProgressNotifier();
		notifier.initialize(commonTables.size());
		for (String table : commonTables) {
			Table sourceTable = table(comparatorObj.getSourceDatabase(), table);
			Table destinationTable = table(comparatorObj.getDestinationDatabase(), table);
			// A table that is in both sets but missing from either model, or any table when a
			// database model is null, gets no diff but is still counted in progress.
			if (sourceTable != null && destinationTable != null) {
				// Lower-casing with Locale.ENGLISH matches the lower-cased keys whatever the
				// default locale is. Under some locales, such as Turkish, plain toLowerCase
				// changes 'I' differently.
				List<TableRule> tableRules = rules != null ? rules.get(table.toLowerCase(Locale.ENGLISH)) : null;
				// Always runs. Only its per-attribute checks are gated by rule names, so extra and
				// missing columns are reported even under restrictive rules.
				compareColumns(table, sourceTable, destinationTable, tableRules);
				if (compare(tableRules, "primary-key")) {
					comparePrimaryKeys(table, sourceTable.primaryKey(), destinationTable.primaryKey());
				}
				if (compare(tableRules, "unique-key")) {
					compareIndexes(table, indexes(sourceTable, true), indexes(destinationTable, true),
							SchemaDiffType.EXTRA_UNIQUEKEY, SchemaDiffType.MISSING_UNIQUEKEY, SchemaDiffType.UK_COLUMNS);
				}
				if (compare(tableRules, "index")) {
					compareIndexes(table, indexes(sourceTable, false), indexes(destinationTable, false),
							SchemaDiffType.EXTRA_INDEXKEY, SchemaDiffType.MISSING_INDEXKEY, SchemaDiffType.INDEX_COLUMNS);
				}
				if (compare(tableRules, "foreign-key")) {
					compareForeignKeys(table, byName(sourceTable.foreignKeys(), ForeignKey::name), byName(destinationTable.foreignKeys(), ForeignKey::name));
				}
			}
			notifier.updateProgress(table);
		}
	}

	private void compareColumns(String table, Table sourceTable, Table destinationTable, List<TableRule> tableRules) {
		// A null include list, or a table with no entry in it, means every column is compared.
		Set<String> included = columnsToCompare != null ? columnsToCompare.get(table.toLowerCase(Locale.ENGLISH)) : null;
		Map<String, Column> sourceColumns = byName(filter(sourceTable.columns(), included), Column::name);
		Map<String, Column> destinationColumns = byName(filter(destinationTable.columns(), included), Column::name);
		// For a PostgreSQL side, sizes from parseCCGetMaxSize take the place of the reported size
		// when they have an entry for the column name. For other database types, the reported size
		// is used as it is.
		Map<String, Integer> sourceCCSizes = sourceType == DBType.POSTGRES ? parseCCGetMaxSize(sourceTable) : Collections.emptyMap();
		Map<String, Integer> destinationCCSizes = destinationType == DBType.POSTGRES ? parseCCGetMaxSize(destinationTable) : Collections.emptyMap();
		for (Column source : sourceColumns.values()) {
			Column destination = destinationColumns.get(source.name());
			// A column with no destination match is reported as extra with its source type. The
			// rest of the checks for it are skipped.
			if (destination == null) {
				addDiff(new SchemaDiff(source.name(), SchemaDiffType.EXTRA_COLUMN, source.typeName(), null), writer, table, MODULE);
				continue;
			}
			if (compare(tableRules, "column-data-type") && !isSameDataType(source.typeName(), destination.typeName())) {
				addColumnDiff(table, source, SchemaDiffType.COLUMN_DATA_TYPE, source.typeName(), destination.typeName());
			}
			// Sizes are compared only when both types allow a max length on their own database
			// type. For example, 255 against 100 writes COLUMN_MAX_SIZE with "255" and "100".
			if (compare(tableRules, "column-max-size") && schemaConf.getMaxlengthComparable().isMaxLengthComparable(sourceType, source.typeName())
					&& schemaConf.getMaxlengthComparable().isMaxLengthComparable(destinationType, destination.typeName())) {
				int sourceSize = sourceCCSizes.getOrDefault(source.name(), source.size());
				int destinationSize = destinationCCSizes.getOrDefault(destination.name(), destination.size());
				if (sourceSize != destinationSize) {
					addColumnDiff(table, source, SchemaDiffType.COLUMN_MAX_SIZE, String.valueOf(sourceSize), String.valueOf(destinationSize));
				}
			}
			if (compare(tableRules, "column-precision") && source.decimalDigits() != destination.decimalDigits()) {
				addColumnDiff(table, source, SchemaDiffType.COLUMN_PRECISION, String.valueOf(source.decimalDigits()), String.valueOf(destination.decimalDigits()));
			}
			// Both defaults are normalized before comparing, and two null defaults count as equal.
			if (compare(tableRules, "column-default-value")) {
				String sourceDefault = defaultValue(sourceType, source);
				String destinationDefault = defaultValue(destinationType, destination);
				if (!Objects.equals(sourceDefault, destinationDefault)) {
					addColumnDiff(table, source, SchemaDiffType.COLUMN_DEFAULT_VALUE, sourceDefault, destinationDefault);
				}
			}
			if (compare(tableRules, "column-nullable") && source.nullable() != destination.nullable()) {
				addColumnDiff(table, source, SchemaDiffType.COLUMN_NULLABLE, String.valueOf(source.nullable()), String.valueOf(destination.nullable()));
			}
			if (compare(tableRules, "column-position") && source.position() != destination.position()) {
				addColumnDiff(table, source, SchemaDiffType.COLUMN_POSITION, String.valueOf(source.position()), String.valueOf(destination.position()));
			}
		}
		// A second pass over the destination finds the columns that have no source match. These
		// are reported as missing, with the destination type.
		for (Column destination : destinationColumns.values()) {
			if (!sourceColumns.containsKey(destination.name())) {
				addDiff(new SchemaDiff(destination.name(), SchemaDiffType.MISSING_COLUMN, null, destination.typeName()), writer, table, MODULE);
			}
		}
	}

	/**
	 * The column diff is always named by the source column, which matches the destination column
	 * ignoring case.
	 */
	private void addColumnDiff(String table, Column column, SchemaDiffType diffType, String source, String destination) {
		addDiff(new SchemaDiff(column.name(), diffType, source, destination), writer, table, MODULE);
	}

	/**
	 * Equal names, or aliases when both sides are of one database type, or one group of
	 * compare_dt.conf when they differ.
	 */
	private boolean isSameDataType(String sourceDataType, String destinationDataType) {
		// On one database type, the names are checked first ignoring case and then against the
		// source type's alias list. The destination name has its spaces removed, so "DOUBLE
		// PRECISION" is checked as "DOUBLEPRECISION". With no alias list, the types differ.
		if (sourceType == destinationType) {
			if (sourceDataType.equalsIgnoreCase(destinationDataType)) {
				return true;
			}
			List<String> aliases = schemaConf.getDatatypeAliase().getDatatypeAliases(sourceType, sourceDataType);
			String destinationKey = destinationDataType.replace(" ", "");
			return aliases != null && aliases.stream().anyMatch(destinationKey::equalsIgnoreCase);
		}
		// Across database types, the check is left entirely to the configured equivalence groups.
		return schemaConf.getDatatypeComparison().isSourceHaveEquivalentDestDatatype(sourceType, sourceDataType, destinationType, destinationDataType);
	}

	/**
	 * The raw default put through the database type's transformer, as text.
	 */
	private static String defaultValue(DBType dbType, Column column) {
		// The type name is upper-cased with Locale.ENGLISH. The metadata default is first parsed
		// by the type-specific transformer and then turned into a value. A null result stays null,
		// so it compares equal to the other side's null.
		String dataType = column.typeName().toUpperCase(Locale.ENGLISH);
		DataType.DefaultValueTransformer transformer = DataType.getInstance(dbType);
		Object value = transformer.getDefaultValue(dataType, transformer.getDefaultValueFromMetaDataString(column.defaultValue(), dataType));
		return value != null ? value.toString() : null;
	}

	private void comparePrimaryKeys(String table, Optional<PrimaryKey> source, Optional<PrimaryKey> destination) {
		// When only one side has a key, the diff is named by whichever key exists and records the
		// two presence flags, for example "true" and "false".
		if (source.isPresent() != destination.isPresent()) {
			String name = source.isPresent() ? source.get().name() : destination.get().name();
			addDiff(new SchemaDiff(name, SchemaDiffType.IS_PK_EXISTS, String.valueOf(source.isPresent()), String.valueOf(destination.isPresent())), writer, table, MODULE);
		} else if (source.isPresent()) {
			PrimaryKey sourceKey = source.get();
			PrimaryKey destinationKey = destination.get();
			// Key names are compared only between databases of one type. Across types, only the
			// key columns are checked.
			if (sourceType == destinationType && !sourceKey.name().equalsIgnoreCase(destinationKey.name())) {
				addDiff(new SchemaDiff(sourceKey.name(), SchemaDiffType.PRIMARY_KEY_NAME, sourceKey.name(), destinationKey.name()), writer, table, MODULE);
			}
			if (!CollectionUtil.equalsIgnoreCase(sourceKey.pkColumnNames(), destinationKey.pkColumnNames())) {
				addDiff(new SchemaDiff(sourceKey.name(), SchemaDiffType.PRIMARY_KEY_COLUMNS, sourceKey.pkColumnNames().toString(),
						destinationKey.pkColumnNames().toString()), writer, table, MODULE);
			}
		}
	}

	/**
	 * Used for unique keys and for plain indexes, with the caller passing in the extra, missing
	 * and column diff types. A renamed index shows up as one extra and one missing entry, because
	 * pairing is only by name.
	 */
	private void compareIndexes(String table, Map<String, Index> source, Map<String, Index> destination, SchemaDiffType extra,
			SchemaDiffType missing, SchemaDiffType columns) {
		for (Index index : source.values()) {
			Index other = destination.get(index.name());
			if (other == null) {
				addDiff(new SchemaDiff(index.name(), extra, index.columnNames().toString(), null), writer, table, MODULE);
			} else if (!CollectionUtil.equalsIgnoreCase(index.columnNames(), other.columnNames())) {
				addDiff(new SchemaDiff(index.name(), columns, index.columnNames().toString(), other.columnNames().toString()), writer, table, MODULE);
			}
		}
		for (Index index : destination.values()) {
			if (!source.containsKey(index.name())) {
				addDiff(new SchemaDiff(index.name(), missing, null, index.columnNames().toString()), writer, table, MODULE);
			}
		}
	}

	private void compareForeignKeys(String table, Map<String, ForeignKey> source, Map<String, ForeignKey> destination) {
		for (ForeignKey key : source.values()) {
			ForeignKey other = destination.get(key.name());
			// A key with no destination match is reported as extra, and its parent table, columns
			// and delete rule are not checked.
			if (other == null) {
				addDiff(new SchemaDiff(key.name(), SchemaDiffType.EXTRA_FOREIGNKEY, key.columnNames().toString(), null), writer, table, MODULE);
				continue;
			}
			// Parent table, local columns, referenced columns and delete rule are each compared
			// ignoring case, and each mismatch writes its own diff.
			if (!key.parentTable().equalsIgnoreCase(other.parentTable())) {
				addDiff(new SchemaDiff(key.name(), SchemaDiffType.FK_PARENT_TABLE, key.parentTable(), other.parentTable()), writer, table, MODULE);
			}
			if (!CollectionUtil.equalsIgnoreCase(key.columnNames(), other.columnNames())) {
				addDiff(new SchemaDiff(key.name(), SchemaDiffType.FK_LOCAL_COLUMNS_DIFFER, key.columnNames().toString(), other.columnNames().toString()), writer, table, MODULE);
			}
			if (!CollectionUtil.equalsIgnoreCase(key.referencedColumnNames(), other.referencedColumnNames())) {
				addDiff(new SchemaDiff(key.name(), SchemaDiffType.FK_REFERENCE_COLUMNS_DIFFER, key.referencedColumnNames().toString(),
						other.referencedColumnNames().toString()), writer, table, MODULE);
			}
			if (!key.deleteRule().equalsIgnoreCase(other.deleteRule())) {
				addDiff(new SchemaDiff(key.name(), SchemaDiffType.FK_DELETE_RULE, key.deleteRule(), other.deleteRule()), writer, table, MODULE);
			}
		}
		// Foreign keys that are only in the destination are reported as missing, with their local
		// columns.
		for (ForeignKey key : destination.values()) {
			if (!source.containsKey(key.name())) {
				addDiff(new SchemaDiff(key.name(), SchemaDiffType.MISSING_FOREIGNKEY, null, key.columnNames().toString()), writer, table, MODULE);
			}
		}
	}

	/**
	 * The unique indexes other than the primary key's, or the non-unique ones.
	 */
	private static Map<String, Index> indexes(Table table, boolean unique) {
		// The index that carries the primary key's name is left out of both lists, because
		// comparePrimaryKeys already covers it.
		String primaryKeyName = table.primaryKey().map(PrimaryKey::name).orElse("");
		return byName(table.indexes().stream().filter(index -> index.unique() == unique && !index.name().equalsIgnoreCase(primaryKeyName))
				.collect(Collectors.toList()), Index::name);
	}

	private static List<Column> filter(List<Column> columns, Set<String> included) {
		if (included == null) {
			return columns;
		}
		// Include-list names match column names ignoring case, and the order of the columns is
		// kept.
		return columns.stream().filter(column -> included.stream().anyMatch(column.name()::equalsIgnoreCase)).collect(Collectors.toList());
	}

	/**
	 * Keyed by name ignoring case.
	 */
	private static <T> Map<String, T> byName(List<T> elements, Function<T, String> name) {
		// Names that differ only in case fall on one key, so the later element replaces the
		// earlier one. The sorted iteration also sets the order in which diffs are written.
		Map<String, T> map = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		elements.forEach(element -> map.put(name.apply(element), element));
		return map;
	}

	private static Table table(DataBase database, String table) {
		// Returns null both for a null database model and for a table that the model does not
		// contain.
		return database != null ? database.table(table).orElse(null) : null;
	}
}
