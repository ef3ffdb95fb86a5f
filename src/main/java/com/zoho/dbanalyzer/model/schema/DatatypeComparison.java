/*
 * Decides whether a source column type and a destination column type are equivalent across
 * databases, using groups of equivalent type names loaded into the datatypes list.
 */
package com.zoho.dbanalyzer.model.schema;

import com.google.gson.annotations.SerializedName;
import com.zoho.dbanalyzer.model.DBType;

import java.util.List;

public class DatatypeComparison
{
  @SerializedName("compare-datatypes")
  private List<Datatypes> datatypes = null;

  public void setDatatypes(List<Datatypes> datatypes)
  {
    this.datatypes = datatypes;
  }

  private List<String> getDatatypesOnDB(DBType db, Datatypes dt)
  {
    switch (db) {
      case POSTGRES:
        return dt.getPostgres();

      case MYSQL:
        return dt.getMysql();

      case MSSQL:
        return dt.getMssql();

      default:
        return null;
    }
  }

  /**
   * True only when a single group lists the source type under srcDB and the destination type under
   * destDB, matched ignoring case; a null list or a null type name gives false.
   */
  public boolean isSourceHaveEquivalentDestDatatype(DBType srcDB, String srcDataType, DBType destDB, String destDataType)
  {
    if (datatypes != null && srcDataType != null && destDataType != null) {
      for (Datatypes dt : datatypes) {
        List<String> sourceDataTypes = getDatatypesOnDB(srcDB, dt);
        if (sourceDataTypes != null && sourceDataTypes.stream().anyMatch(srcDataType::equalsIgnoreCase)) {
          List<String> destinationDataTypes = getDatatypesOnDB(destDB, dt);
          if (destinationDataTypes != null && destinationDataTypes.stream().anyMatch(destDataType::equalsIgnoreCase)) {
            return true;
          }
        }
      }
    }
    return false;
  }
}
