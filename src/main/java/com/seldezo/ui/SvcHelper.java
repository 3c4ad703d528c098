/*
 * A PttStub subclass constructed for a Svc that adds no behavior of its own.
 */
package com.seldezo.ui;

import app.ipc.PttStub;

class SvcHelper extends PttStub {
    SvcHelper(Svc svc) {
    }
}
