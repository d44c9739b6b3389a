/*
 * Stand-in for the maker's common module (com.brireria.common.service), which cannot be had:
 * only named by this module, which calls none of its members.
 */
package com.brireria.common.service;

public interface ProfileServices {
}
