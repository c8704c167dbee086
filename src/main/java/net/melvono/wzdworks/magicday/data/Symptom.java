/*
 * Pairs a symptom string with a severity grade, where the constants run from 0 for not selected up
 * to 3.
 */
package net.melvono.wzdworks.magicday.data;

public class Symptom {
    public static final int SYMPTOM_GRADE_NONE   = 0; //선택안됨
    public static final int SYMPTOM_GRADE_TOP    = 1; //선택되었고 최고 심각함
    public static final int SYMPTOM_GRADE_MIDDLE = 2; //선택되었고 중간 심각함
    public static final int SYMPTOM_GRADE_BOTTOM = 3; //선택되었고 낮은 심각함
    String symptom;
    /**
     * Starts at 0, equal to SYMPTOM_GRADE_NONE; setGrade does no range check, so a value such as 7
     * is stored unchanged.
     */
    int grade;
    public void setSymptom(String symptom) {
        this.symptom = symptom;
    }
    public String getSymptom(){
        return symptom;
    }
    public void setGrade(int grade) {
        this.grade = grade;
    }
    public int getGrade(){
        return grade;
    }
}
