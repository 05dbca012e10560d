/*
 * Holds a subject's numeric id and name; setId writes the subjectId field.
 */
package app.homework.remarks;

public class Subject {
    public int subjectId;
    public String name;

    public void setId(int subjectId) {
        this.subjectId = subjectId;
    }

    public void setName(String name) {
        this.name = name;
    }
}
