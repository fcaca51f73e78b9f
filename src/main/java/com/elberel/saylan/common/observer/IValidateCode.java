/*
 * Callback that passes a validation code string to whoever implements it.
 */
package com.elberel.saylan.common.observer;

public interface IValidateCode {
    void getCode(String validate);
}
