// Stand-in for the HealthGraph client's FitnessActivity model (com.isobar.isohealth.models), which
// is not served from any registry. JsonUtils / JsonCoreUtils only test for it and read nothing.
package com.isobar.isohealth.models;

public class FitnessActivity {
}
