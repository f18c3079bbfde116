/*
 * Stand-in for the map SDK's clicked point of interest (no served package).
 */
package com.baidu.mapapi.map;

public class MapPoi {
}
