/*
 * Stand-in for the account and billing service, which is not in this code: the account is unpaid.
 */
package com.jalnoren.plugins.pao;

public class AccountPao {
    private static boolean paid;

    public static boolean isPaid() {
        return paid;
    }
}
