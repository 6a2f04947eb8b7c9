/*
 * Sorts one group's templates into a horizontal and a vertical list by each template's image
 * aspect, and parcels the name and both lists.
 */
package com.dordefen.sweep;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class TemplateGroup implements Parcelable
{
    private String m_strName = "";
    private ArrayList<Template> m_aTemplatesH = new ArrayList<Template>();
    private ArrayList<Template> m_aTemplatesV = new ArrayList<Template>();
    /**
     * Not written to the parcel, so a group read from one keeps this horizontal default.
     */
    private String m_strImageAspect = Template.IMAGE_ASPECT_HORIZONTAL;

    TemplateGroup()
    {
    }

    private TemplateGroup( Parcel in )
    {
        this();
        m_strName   = in.readString();
        // Lists are read in the order writeToParcel writes them: horizontal, then vertical.
        in.readTypedList(m_aTemplatesH, Template.CREATOR);
        in.readTypedList(m_aTemplatesV, Template.CREATOR);
    }

    void addTemplate(Template template)
    {
        String strImageAspect = template.getImageAspect();
        // A "both" template is added to both lists, so the same object appears twice; a horizontal
        // or vertical one goes to a single list.
        if (strImageAspect.equals(Template.IMAGE_ASPECT_BOTH) || strImageAspect.equals(Template.IMAGE_ASPECT_HORIZONTAL))
            m_aTemplatesH.add(template);

        if (strImageAspect.equals(Template.IMAGE_ASPECT_BOTH) || strImageAspect.equals(Template.IMAGE_ASPECT_VERTICAL))
            m_aTemplatesV.add(template);
    }

    void setName(String strName)
    {
        m_strName = strName;
    }

    void setImageAspect(String imageAspect)
    {
        m_strImageAspect = imageAspect;
    }

    public static final Parcelable.Creator<TemplateGroup> CREATOR = new Parcelable.Creator<TemplateGroup>()
    {
        @Override
        public TemplateGroup createFromParcel(Parcel in)
        {
            return new TemplateGroup(in);
        }

        @Override
        public TemplateGroup[] newArray(int size)
        {
            return new TemplateGroup[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(m_strName);
        dest.writeTypedList(m_aTemplatesH);
        dest.writeTypedList(m_aTemplatesV);
    }
}
