package com.dorvario.client.callbacks;

import com.dorvario.client.responses.ErrorResponse;

/**
 * Receives the error response of a request the server refused.
 */
public interface CallbackErrorResponse {
    /**
     * getErrors() may be empty when the reply named no fields.
     */
    void call(ErrorResponse errorResponse);
}
