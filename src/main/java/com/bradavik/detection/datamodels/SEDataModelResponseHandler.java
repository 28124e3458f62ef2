/*
 * No-op implementation of the callback interface, so callers override only the outcomes they need.
 */
package com.bradavik.detection.datamodels;

public class SEDataModelResponseHandler implements SEDataModelResponseHandlerInterface
{
    // Methods
    public SEDataModelResponseHandler ()
    {
        super();
    }

    
    public void onSuccess ()
    {

    }

    
    public void onFailure (
            final int statusCode)
    {

    }
}
