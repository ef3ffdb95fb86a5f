package com.zoho.dbanalyzer.model;

/**
 * Constants have no explicit codes, so reordering them changes ordinal(). EXTRA_ means the element
 * is only in the source, MISSING_ only in the destination, and IS_..._EXISTS in both.
 */
public enum SchemaDiffType {

	// The diff type for table exists in two DB
	IS_TABLE_EXISTS,

	// The diff type for table available only in source
	EXTRA_TABLE,

	// The diff type for table available only in destination
	MISSING_TABLE,

	// The diff type for column exists in two db
	IS_COLUMN_EXISTS,

	// The diff type for column available only in source
	EXTRA_COLUMN,

	// The diff type for column available only in destination
	MISSING_COLUMN,

	// The diff type for index exists in two db
	IS_INDEX_EXISTS,

	// The diff type for index available only in source
	EXTRA_INDEXKEY,

	// The diff type for index available only in destination
	MISSING_INDEXKEY,

	// The diff type for foreignkey exists in two db
	IS_FK_EXISTS,

	// The diff type for foreignkey available only in source
	EXTRA_FOREIGNKEY,

	// The diff type for foreignkey available only in destination
	MISSING_FOREIGNKEY,

	// The diff type for uniquekey exists in two db
	IS_UNIQUE_KEY_EXISTS,

	// The diff type for uniquekey available only in source
	EXTRA_UNIQUEKEY,

	// The diff type for uniquekey available only in destination
	MISSING_UNIQUEKEY,

	/**
	 * The internal index has no EXTRA_ counterpart, so only presence in both databases and absence
	 * from the destination are told apart.
	 */
	FK_INTERNAL_INDEX_EXISTS,

	MISSING_FK_INTERNAL_INDEXKEY,

	// The diff type for primary key available in two db
	IS_PK_EXISTS,

	// The diff type for primary key available only in source
	EXTRA_PRIMARYKEY,

	// The diff type for primary key available only in destination
	MISSING_PRIMARYKEY,

	// The diff type for different primary key constraint name
	PRIMARY_KEY_NAME,

	// The diff type for different primary key constraint columns
	PRIMARY_KEY_COLUMNS,

	// The diff type for different unique key constraint columns
	UK_COLUMNS,

	// The diff type for different index key columns
	INDEX_COLUMNS,

	// The diff type for different foreign key constraint columns
	FK_COLUMNS,

	/**
	 * This is the column mismatch for the internal index, alongside INDEX_COLUMNS.
	 */
	FK_INTERNAL_INDEX_COLUMNS,

	// The diff type for column with different datatype
	COLUMN_DATA_TYPE,

	// The diff type for column with different maximum length
	COLUMN_MAX_SIZE,

	// The diff type for column with different precision
	COLUMN_PRECISION,

	// The diff type for column with different DefaultValue
	COLUMN_DEFAULT_VALUE,

	// The diff type for column with different Nullable
	COLUMN_NULLABLE,

	// The diff type for column position
	COLUMN_POSITION,

	// The diff type for fk delete rule
	FK_DELETE_RULE,

	// The diff type for fk_parent_table
	FK_PARENT_TABLE,

	/**
	 * Unlike FK_COLUMNS, these two keep the local-side mismatch apart from the referenced-side
	 * one.
	 */
	FK_LOCAL_COLUMNS_DIFFER,

	FK_REFERENCE_COLUMNS_DIFFER,
}
