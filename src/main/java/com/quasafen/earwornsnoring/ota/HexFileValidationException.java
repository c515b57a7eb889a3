package com.quasafen.earwornsnoring.ota;

import java.io.IOException;

/**
 * HexFileValidationException class used in the application to show in dialog
 * the reason of error when parsing hex file
 */
public class HexFileValidationException extends IOException {
    private static final long serialVersionUID = -6467104024030837875L;

    public HexFileValidationException(String message) {
        super(message);
    }
}
