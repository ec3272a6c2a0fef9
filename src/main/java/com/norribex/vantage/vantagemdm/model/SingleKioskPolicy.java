package com.norribex.vantage.vantagemdm.model;

/**
 * Declares no fields or methods, so instances carry no state.
 */
public class SingleKioskPolicy {
}
