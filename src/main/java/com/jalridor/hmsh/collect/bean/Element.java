/*
 * Serializable record of one collection element: ids, sort order, subject and body, a location
 * name and a raw geoloc, entry date, deleted flag, file name, extension and size, a url and
 * picture dimensions. toString lists every field.
 */
package com.jalridor.hmsh.collect.bean;

import java.io.Serializable;

public class Element implements Serializable {

    public int id;
    public int collect_id;
    public int sortorder;
    public int creatoruserid;
    public String subject;
    public String messagebody;
    public int wfemltableid;
    /**
     * geoloc is typed Object, so it imposes no coordinate structure, unlike the Geoloc class
     * nested in CollectElemsResult.Element.
     */
    public Object geoloc;
    public String geoname;
    public String enterdate;
    public int deleted;
    public String wffilename;
    public String wfextension;
    public int wfsize;
    public String wfeml_url;
    public int picwidth;
    public int picheight;

    @Override
    public String toString() {
        return "Element [id=" + id + ", collect_id=" + collect_id + ", sortorder=" + sortorder + ", creatoruserid="
                + creatoruserid + ", subject=" + subject + ", messagebody=" + messagebody + ", wfemltableid="
                + wfemltableid + ", geoloc=" + geoloc + ", geoname=" + geoname + ", enterdate=" + enterdate
                + ", deleted=" + deleted + ", wffilename=" + wffilename + ", wfextension=" + wfextension + ", wfsize="
                + wfsize + ", wfeml_url=" + wfeml_url + ", picwidth=" + picwidth + ", picheight=" + picheight + "]";
    }
}
