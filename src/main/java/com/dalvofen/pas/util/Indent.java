package com.dalvofen.pas.util;

/**
*
* Helper class for Logger.
*
*/
class Indent {

    /**
     * A mutable holder, so the per-thread value in Logger's ThreadLocal can be changed in place.
     */
    int indent;

    int get() {return indent;}

    void set(int indent) {
        this.indent=indent;
    }

}
