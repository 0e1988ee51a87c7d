/*
 * Lets an object receive the ControllerListener it should report to.
 */
package app.controller;

public interface ControllerHolder {
    void setController(ControllerListener controllerListener);
}
