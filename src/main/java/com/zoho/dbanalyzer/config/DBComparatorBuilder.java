/*
 * Concrete fluent builder that starts a fresh DBComparatorObject and returns that same object from
 * build.
 */
package com.zoho.dbanalyzer.config;

public class DBComparatorBuilder extends DBComparatorBuilderBase<DBComparatorBuilder>{ 

    public static DBComparatorBuilder config() {
        return new DBComparatorBuilder();
    }
    public DBComparatorBuilder() {
       super(new DBComparatorObject());
    }

    public DBComparatorObject build() {
        return getInstance(); 
    } 

}
