/*
 * Registers user details through the UserApi service built from the application context, passing
 * phone, password, the fixed chat password, code, false and inviter in that order; any exception
 * posts REGISTER_FAIL (1005) to UserRegister's handler, which shows the register_fail toast.
 */
package com.welvaNex.ui;

import ideal.pet.api.UserApi;

class RegisterUserInfoSaveTask implements Runnable {
    final UserRegister register;
    final String phone;
    final String password;
    final String code;
    final String inviter;

    RegisterUserInfoSaveTask(UserRegister ref, String phone, String password, String code, String inviter) {
        register = ref;
        this.phone = phone;
        this.password = password;
        this.code = code;
        this.inviter = inviter;
    }

    public void run() {
        try {
            UserApi.createOssService(register.getApplicationContext()).register(phone, password, "YOUR_CHAT_PASSWORD", code, false, inviter);
        } catch (Exception e) {
            register.handler.sendEmptyMessage(1005);
        }
    }
}
