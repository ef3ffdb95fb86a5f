// Stand-in for the connection pool library's ExceptionSorter, which no registry serves: only the
// members that this project calls.
package com.zoho.cp;

import java.sql.SQLException;

/**
 * Tells the pool whether an SQLException leaves its connection unusable.
 */
public interface ExceptionSorter {

    void checkAndSetFatality(SQLException exception);

    boolean isExceptionFatal(SQLException exception);
}
