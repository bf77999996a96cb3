/*
 * Hospital bean whose fields are all Strings, ids included; Lombok @Data generates accessors,
 * equals, hashCode and toString for every field.
 */
package com.melnoza.bj114.datamodel;

import lombok.Data;

@Data
public class Hospital {

    private String avatar;
    private String img;
    private String hospitalid;
    private String userid;
    private String hospitalname;
    private String yyname;
    private String intro;
    private String levelName;
    private String yyaddress;
    private String yylabel;
    private String yibao;
    private String gl;
}
