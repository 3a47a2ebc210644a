/*
 * Loads a resource bundle into a Properties held by each instance and answers lookups with
 * getProperty. The constructor that takes a name loads the bundle at once and turns any failure
 * into IllegalArgumentException. The no-argument constructor leaves the map empty. main loads
 * partnerApp and prints its siteid.
 */
package com.teltalor.oracle.sso.partnerapp.beans;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

public class PartnerResources {

  private String filename;
  Properties prop;
  
  private void initFields() {
    filename = "";
    prop = new Properties();
  }
  
  public PartnerResources() {
    initFields();
  }
  
  public PartnerResources(String file) {
    initFields();
    filename = file;
    try {
        // A failed load is printed and fails the construction.
        loadParams(filename);
    } catch (Exception ex) {
        ex.printStackTrace();
        throw new IllegalArgumentException(ex);
    }
  }

  /**
   * Adds to the existing map instead of replacing it, so loading a second bundle overwrites equal
   * keys and keeps the rest, and it returns that same map.
   */
  public Properties loadParams(String file) throws IOException {        

    // The fixed English locale makes an English variant of the bundle win over the default
    // locale's variant.
    ResourceBundle bundle = ResourceBundle.getBundle(file, new Locale("en"));
    Enumeration enumkeys = bundle.getKeys();
    String key = null;
    while (enumkeys.hasMoreElements()) {
      key = (String) enumkeys.nextElement();
      prop.put(key, bundle.getObject(key));
    }
    return prop;
  }
  
  public String getProperty(String key) {
    return prop.getProperty(key);
  }
  
  public static void main(String params[]) {
    try {
      PartnerResources res = new PartnerResources("partnerApp");
      System.out.println(res.getProperty("siteid"));
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
  
}
