package com.telleria.circlehome.model;

import java.io.Serializable;

/**
 * The signed-in admin's account details, held by CacheMediator (and saved with it) and filled by
 * AdminAccountLoader from the stored values.
 */
public class AdminAccountInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String name;
    public String email;
    public String phone;

    /**
     * Forgets the account, as when the cache is cleared.
     */
    public void invalidate() {
        name = null;
        email = null;
        phone = null;
    }

    /**
     * An account counts once its email is known.
     */
    public boolean isValid() {
        return email != null && !email.isEmpty();
    }
}
