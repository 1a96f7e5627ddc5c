/*
 * Contract for saving the exit password, checking an entered one, and telling whether exit needs
 * none.
 */
package com.pelvaro.launcher.processors.interfaces;

import com.pelvaro.launcher.model.Password;

public interface IPasswordManager {
    boolean validatePassword(String enteredPassword);

    boolean savePassword(Password password);

    boolean canExitWithoutPassword();
}
