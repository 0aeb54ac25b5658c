/*
 * Holds a city's id, name and parent id as strings.
 */
package com.obsalio.db;

public class CityInfo {

    private String id;
    private String name;
    private String parent_id;

}
