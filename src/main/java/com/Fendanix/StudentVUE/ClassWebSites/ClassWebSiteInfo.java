package com.Fendanix.StudentVUE.ClassWebSites;

/**
 * The class web site data kept in AppGlobals (setDistrictInfo). No screen reads its members yet.
 */
public class ClassWebSiteInfo {
}
