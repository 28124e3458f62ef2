/*
 * Holds one seizure type as Gson builds it from a JSON object whose keys match the field names;
 * the getters expose those values and toString lists all four for logging.
 */
package com.bradavik.detection.datamodels;

import com.google.common.base.MoreObjects;

public class SESeizureTypesModel
{

    /**
     * Field names double as JSON keys, so renaming one stops Gson filling it; id is read through
     * getSeizureid.
     */
    private String seizure_type;
    private String id;
    private String seizure_description;
    private String symptoms;
   
    
    public SESeizureTypesModel()
    {
        
    }
    
    public String getSeizure_type() 
    {
        return seizure_type;
    }
    
    public String getSeizureid()
    {
        return id;
    }
    
    public String getSeizureDescription()
    {
        return seizure_description;
    }

    public String getSeizureSymptoms()
    {
        return symptoms;
    }

    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(getClass())
                .add("seizure_type", seizure_type)
                .add("id", id) 
                .add("seizure_description", seizure_description)
                .add("symptoms", symptoms)
                .toString();
    }

}
