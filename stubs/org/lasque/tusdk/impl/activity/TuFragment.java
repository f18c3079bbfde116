/*
 * Stand-in for the photo editing SDK's screen (no served package): the stand-in components show
 * none, so callers get null for it.
 */
package org.lasque.tusdk.impl.activity;

public class TuFragment {
}
