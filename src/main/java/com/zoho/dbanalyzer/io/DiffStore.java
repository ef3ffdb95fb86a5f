/*
 * In-memory DiffWriter that keeps only schema diffs in a list for the caller to read through
 * getDiffList. Data diffs are ignored, and the pending-flush methods do nothing.
 */
package com.zoho.dbanalyzer.io;

import com.zoho.dbanalyzer.model.diff.Diff;
import com.zoho.dbanalyzer.model.diff.SchemaDiff;

import java.util.ArrayList;
import java.util.List;

public class DiffStore implements DiffWriter
{
  private List<SchemaDiff> schemaDiffs = null;

  public DiffStore()
  {
    this.schemaDiffs = new ArrayList<SchemaDiff>();
  }

  public void writeDiffToFile(Diff diff)
  {
    if(diff instanceof SchemaDiff)
    {
      this.schemaDiffs.add((SchemaDiff)diff);
    }
  }

  public List<SchemaDiff> getDiffList()
  {
    // Returns the live list, so later writes show up in it.
    return this.schemaDiffs;
  }

  public void addPendingSchemaDiffsToFile()
  {

  }

  public void addPendingDataDiffsToFile()
  {

  }
}
