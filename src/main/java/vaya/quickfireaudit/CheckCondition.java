/*
 * Holds one check condition option: its id, score, weight, display label, colour code and active
 * flag, stored in public fields with matching accessors.
 */
package vaya.quickfireaudit;

class CheckCondition {

    /**
     * The capture screen matches this against a line item's stored condition id to preselect the
     * spinner.
     */
    public int Id;
    public int Score;
    public double CheckWeight;
    /**
     * Label shown in the condition spinner and copied into the line item's condition text.
     */
    public String CheckCondition1;
    /**
     * Parsed with Color.parseColor for the spinner row background, and also copied to the line
     * item.
     */
    public String ColourCode;
    public boolean IsActive;

    public CheckCondition(int id, int score, double checkWeight, String checkCondition, String colourCode, boolean isActive) {
        Id = id;
        Score = score;
        CheckWeight = checkWeight;
        CheckCondition1 = checkCondition;
        ColourCode = colourCode;
        IsActive = isActive;
    }

    /**
     * Leaves numbers at zero, strings null and IsActive false.
     */
    public CheckCondition() {

    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public int getScore() {
        return Score;
    }

    public void setScore(int score) {
        Score = score;
    }

    public double getCheckWeight() {
        return CheckWeight;
    }

    public void setCheckWeight(double checkWeight) {
        CheckWeight = checkWeight;
    }

    public String getCheckCondition1() {
        return CheckCondition1;
    }

    public void setCheckCondition1(String checkCondition) {
        CheckCondition1 = checkCondition;
    }

    public String getColourCode() {
        return ColourCode;
    }

    public void setColourCode(String colourCode) {
        ColourCode = colourCode;
    }

    public boolean isActive() {
        return IsActive;
    }

    public void setActive(boolean active) {
        IsActive = active;
    }
}
