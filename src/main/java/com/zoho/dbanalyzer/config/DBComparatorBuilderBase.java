/*
 * Self-typed fluent builder: each with or set method writes one field of the wrapped
 * DBComparatorObject and returns this cast to GeneratorT, so a subclass's chain keeps its own
 * type. getInstance hands out the wrapped object itself, not a copy, so setter calls made after
 * build still change an object already returned. Nothing is checked, and a field never set stays
 * null on the result.
 */
package com.zoho.dbanalyzer.config;

import com.zoho.database.model.DataBase;
import com.zoho.dbanalyzer.io.DiffWriter;
import com.zoho.dbanalyzer.model.DBType;

import java.util.Set;

import javax.sql.DataSource;

class DBComparatorBuilderBase<GeneratorT extends DBComparatorBuilderBase<GeneratorT>> {
    
    /**
     * The single object that every setter call in the chain writes to.
     */
    private final DBComparatorObject compObj;

    public DBComparatorBuilderBase(DBComparatorObject compObj) {
       this.compObj = compObj;
    }

    public DBComparatorObject getInstance() {
        return compObj;
    }

    /**
     * The unchecked cast holds only when a subclass passes itself as GeneratorT, as
     * DBComparatorBuilder does.
     */
    public GeneratorT setSrcDataSource(DataSource ds) {
        getInstance().setSourceDataSource(ds);
        return (GeneratorT) this;

    }

    public GeneratorT setDestDataSource(DataSource ds) {
        getInstance().setDestDataSource(ds);
        return (GeneratorT) this;
    }

    public GeneratorT withSrcDBType(DBType type) {
        getInstance().setSrcDBType(type);
        return (GeneratorT) this;
        
    }

    public GeneratorT withDestDBType(DBType type) {
        getInstance().setDestDBType(type);
        return (GeneratorT) this;
    }

    public GeneratorT withSrcDatabase(DataBase srcDatabase) {
        getInstance().setSrcDatabase(srcDatabase);
        return (GeneratorT) this;
    }

    public GeneratorT withDestDatabase(DataBase destDatabase) {
        getInstance().setDestDatabase(destDatabase);
        return (GeneratorT) this;
    }

    public GeneratorT WithFileWriter(DiffWriter diffWriter) {
        getInstance().setDbFileWriter(diffWriter);
        return (GeneratorT) this;
    }

    public GeneratorT WithConfigObject(DBAnalyzerConfig configObj) {
        getInstance().setConfigObj(configObj);
        return (GeneratorT) this;
    }

    public GeneratorT withSourceSchemaTables(Set<String> schemaTables) {
        getInstance().setSourceSchemaTables(schemaTables);
        return (GeneratorT) this;
    }
    
    public GeneratorT withSourceDataTables(Set<String> dataTables) {
        getInstance().setSourceDataTables(dataTables);
        return (GeneratorT) this;
    }

    public GeneratorT withDestinationSchemaTables(Set<String> schemaTables) {
        getInstance().setDestinationSchemaTables(schemaTables);
        return (GeneratorT) this;
    }
    
    public GeneratorT withDestinationDataTables(Set<String> dataTables) {
        getInstance().setDestinationDataTables(dataTables);
        return (GeneratorT) this;
    }

}
