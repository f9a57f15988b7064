/*
 * Adds no fields or methods of its own: it is an EabContact under its own type, with its own
 * serialVersionUID.
 */
package com.huawei.rcs.eab;

/**
 * The user's own card: the fields of an EabContact that the user may change (see
 * EabManager.transferContatcToMyInfo).
 */
public class EabMyInfo extends EabContact {

    private static final long serialVersionUID = 1L;
}
