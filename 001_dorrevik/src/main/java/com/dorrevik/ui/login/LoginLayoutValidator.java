package com.dorrevik.ui.login;

import com.dorrevik.widget.validation.ValidityChecker;

/**
 * Lets the login layout decide whether the flow can go on.
 */
final class LoginLayoutValidator implements ValidityChecker {
    final LoginLayout loginLayout;

    LoginLayoutValidator(LoginLayout loginLayout) {
        this.loginLayout = loginLayout;
    }

    /**
     * The decision lives in the static LoginLayout.canProceed; this only forwards the held layout.
     */
    @Override
    public boolean canProceed() {
        return LoginLayout.canProceed(loginLayout);
    }
}
