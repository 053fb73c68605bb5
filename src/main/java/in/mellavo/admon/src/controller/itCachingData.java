/*
 * Holds two public boolean flags, both false until set by callers.
 */
package in.mellavo.admon.src.controller;

class itCachingData
{
    public boolean rvAsItEnabled = false;
    public boolean rvbAsItEnabled = false;
}
