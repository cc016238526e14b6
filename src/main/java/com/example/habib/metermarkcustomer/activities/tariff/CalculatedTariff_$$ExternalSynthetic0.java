/*
 * Declares an empty public class with no fields or methods.
 */
package com.example.habib.metermarkcustomer.activities.tariff;

public class CalculatedTariff_$$ExternalSynthetic0 {
}
