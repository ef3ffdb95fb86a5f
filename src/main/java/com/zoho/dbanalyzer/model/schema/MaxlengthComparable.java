/*
 * Lists, per database, the datatypes whose maximum length can be compared; isMaxLengthComparable
 * checks a type name against the list for its database.
 */
package com.zoho.dbanalyzer.model.schema;

import com.google.gson.annotations.SerializedName;
import com.zoho.dbanalyzer.model.DBType;

import java.util.List;
import java.util.Locale;

public class MaxlengthComparable
{
  @SerializedName("mssql-datatypes")
  private List<String> mssqlDatatypes = null;
  @SerializedName("mysql-datatypes")
  private List<String> mysqlDatatypes = null;
  @SerializedName("postgres-datatypes")
  private List<String> postgresDatatypes = null;

  public void setMssqlDatatypes(List<String> mssqlDatatypes)
  {
    this.mssqlDatatypes = mssqlDatatypes;
  }

  public void setMysqlDatatypes(List<String> mysqlDatatypes)
  {
    this.mysqlDatatypes = mysqlDatatypes;
  }

  public void setPostgresDatatypes(List<String> postgresDatatypes)
  {
    this.postgresDatatypes = postgresDatatypes;
  }

  public List<String> getDataTypes(DBType db)
  {
    switch (db) {
      case POSTGRES:
        return postgresDatatypes;

      case MYSQL:
        return mysqlDatatypes;

      case MSSQL:
        return mssqlDatatypes;

      default:
        return null;
    }
  }

  /**
   * An absent or empty list makes every type count as comparable, so the result is true. Otherwise
   * the name is uppercased, so list entries must be uppercase: "varchar" matches "VARCHAR". A null
   * name is searched as null.
   */
  public boolean isMaxLengthComparable(DBType dbtype, String dataType)
  {
    List<String> datatypes = getDataTypes(dbtype);
    return datatypes != null && datatypes.size() > 0 ? datatypes
        .contains(dataType != null ? dataType.toUpperCase(Locale.ENGLISH) : null) : true;

  }
}
