/*
 * Callbacks reporting a request's success, or its failure with the HTTP status code.
 */
package com.bradavik.detection.datamodels;

interface SEDataModelResponseHandlerInterface
{
    // Methods
    void onSuccess();
    
    void onFailure ( 
            final int statusCode);
}
