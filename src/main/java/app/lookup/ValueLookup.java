/*
 * Declares two ways to obtain a LookupResult: one selected by a boolean flag and one with no
 * arguments.
 */
package app.lookup;

import k4.LookupResult;

public interface ValueLookup {
    LookupResult lookupByFlag(boolean flag);

    LookupResult getId();
}
