/*
 * Lists the supported database products, each with the product name compared against JDBC
 * metadata, a lowercase key and the statement delimiter given to the script runner.
 */
package org.talvefen.support.constant;

public enum DataBaseEnum {
    MYSQL("MySQL", "mysql", ";"),
    ORACLE("ORACLE", "oracle", ";"),
    DB2("DB2", "db2", ";"),

    ;

    private final String name;
    private final String lowCase;

    private final String delimiter;

    DataBaseEnum(String name, String lowCase, String delimiter) {
        this.name = name;
        this.lowCase = lowCase;
        this.delimiter = delimiter;
    }

    public String getName() {
        return name;
    }

    public String getLowCase() {
        return lowCase;
    }

    /**
     * The comparison is exact and case-sensitive, so "mysql" does not match MYSQL, whose name is
     * "MySQL".
     */
    public boolean match(String dbType) {
        return name.equals(dbType);
    }

    public String getDelimiter() {
        return delimiter;
    }
}
