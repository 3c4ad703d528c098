package com.seldezo.client.accounts;

/**
 * The account the session works with, as screens that only read it name it.
 */
public interface CurrentAccount extends AccountRecord {
}
