// Stand-in for the BuzzAdBenefit SDK (not served by any registry): no ads ever fill; only the members the cash button SDK calls.
package com.zenvitec.buzzad.benefit.core.models;

public final class UserProfile {
    public enum Gender { MALE, FEMALE }

    public final String userId;
    public final Gender gender;
    public final int birthYear;

    private UserProfile(String userId, Gender gender, int birthYear) {
        this.userId = userId; this.gender = gender; this.birthYear = birthYear;
    }

    public static final class Builder {
        private String userId; private Gender gender; private int birthYear;

        public Builder(UserProfile from) {
            if (from != null) { userId = from.userId; gender = from.gender; birthYear = from.birthYear; }
        }
        public Builder userId(String value) { userId = value; return this; }
        public Builder gender(Gender value) { gender = value; return this; }
        public Builder birthYear(int value) { birthYear = value; return this; }
        public UserProfile build() { return new UserProfile(userId, gender, birthYear); }
    }
}
