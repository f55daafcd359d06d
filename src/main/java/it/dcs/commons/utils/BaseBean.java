package it.dcs.commons.utils;

/**
 * Interfaccia di marcatura.
 *
 */
public interface BaseBean {}
