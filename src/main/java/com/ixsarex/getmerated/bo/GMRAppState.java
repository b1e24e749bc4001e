/*
 * Adds no members; everything it has comes from DirtyableCoreObject.
 */
package com.ixsarex.getmerated.bo;

import com.dratanex.core.DirtyableCoreObject;

public class GMRAppState extends DirtyableCoreObject
{
}
