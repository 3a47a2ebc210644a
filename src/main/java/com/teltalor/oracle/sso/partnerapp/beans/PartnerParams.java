/*
 * Reads the partnerApp resource bundle once, when the class is initialised, and keeps eleven named
 * settings in public static String fields that other code reads as shared configuration.
 * loadParams copies every bundle key into a Properties. The static block then picks the keys it
 * needs, and a field stays null when its key is missing. Any failure stops class initialisation,
 * so the class can't be used at all if the bundle can't be read.
 */
package com.teltalor.oracle.sso.partnerapp.beans;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.ResourceBundle;

public class PartnerParams {

    public static String cookieName;
    public static String dbHostName;
    public static String dbPort;
    public static String dbSchemaName;
    public static String dbSchemaPasswd;
    public static String dbSID;
    public static String dbPoolSize;
    public static String datasource;
    public static String urlRemoveSession;
    public static String siteid;
    public static String siteidreemplaza;
    

    static {
        // None of the fields has an initializer, so dbHostName is still null when this block runs
        // and the load goes ahead.
        if (PartnerParams.dbHostName == null) {
            Properties conValues = null;

            try {
                // A missing bundle or a non-string value is printed below and fails the class.
                conValues = loadParams("partnerApp");
               
                // getProperty returns null both for a missing key and for a value that is not a
                // String.
                PartnerParams.cookieName = conValues.getProperty("cookieName");
                PartnerParams.dbHostName = conValues.getProperty("dbHostName");
                PartnerParams.dbPort = conValues.getProperty("dbPort");
                PartnerParams.dbSchemaName = conValues.getProperty("dbSchemaName");
                PartnerParams.dbSchemaPasswd = conValues.getProperty("dbSchemaPasswd");
                PartnerParams.dbSID = conValues.getProperty("dbSID");
                PartnerParams.dbPoolSize = conValues.getProperty("dbPoolSize");
                PartnerParams.datasource = conValues.getProperty("datasource");
                // The bundle key is all lower case, unlike the field name, so a key written as
                // urlRemoveSession would not be found.
                PartnerParams.urlRemoveSession = conValues.getProperty("urlremovesession");
                PartnerParams.siteid = conValues.getProperty("siteid");
                PartnerParams.siteidreemplaza = conValues.getProperty("siteidreemplaza");

            } catch (Exception ex) {
                System.out.println(" Error : No se puede leer el archivo de propiedades : " + ex.toString());
                // After this error the JVM marks the class as failed, and later uses of it throw
                // NoClassDefFoundError.
                throw new ExceptionInInitializerError(ex);
            } finally {
                // Only the temporary map is cleared; the fields keep the strings they already
                // hold.
                if (conValues != null) {
                    conValues.clear();
                    conValues = null;
                }
            }
        }

    }

    public static Properties loadParams(String file) throws IOException {        

        Properties prop = new Properties();

        // Uses the default locale and throws MissingResourceException when no bundle of that name
        // is on the classpath.
        ResourceBundle bundle = ResourceBundle.getBundle(file);
        Enumeration enumkeys = bundle.getKeys();
        String key = null;

        while (enumkeys.hasMoreElements()) {
            key = (String) enumkeys.nextElement();
            prop.put(key, bundle.getObject(key));
        }

        return prop;
    }  
}
