package com.zoho.dbanalyzer.model.schema;

import java.util.List;

/**
 * One group of equivalent type names, listed per database type.
 */
public class Datatypes
{
  private List<String> mysql;
  private List<String> postgres;
  private List<String> mssql;

  public List<String> getMysql()
  {
    return mysql;
  }

  public List<String> getPostgres()
  {
    return postgres;
  }

  public List<String> getMssql()
  {
    return mssql;
  }
}
