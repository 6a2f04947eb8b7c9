/*
 * Builds a template catalogue from a stream read whole into a buffer: after one skipped int it
 * reads a group count and that many group names, then a template count and that many records,
 * filing each template into the group its group id names.
 */
package com.dordefen.sweep;

import android.graphics.Bitmap;

import com.dordefen.io.Input;
import com.dordefen.util.ConversionUtil;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public final class TemplateManager
{
	/* ------------------------------------------------------------------------
	 * Private attributes
	 * ---------------------------------------------------------------------- */

    private ArrayList<Bitmap>                   m_aTemplateIcons = new ArrayList<Bitmap>();
    private ArrayList<TemplateGroup>            m_aTemplateGroups = new ArrayList<TemplateGroup>();

    private String                              m_strImageAspect = Template.IMAGE_ASPECT_HORIZONTAL;

	/* ------------------------------------------------------------------------
	 * Methods
	 * ---------------------------------------------------------------------- */

	TemplateManager()
	{
	}

	public static TemplateManager createTemplateManager( InputStream is ) throws IOException
	{
		ByteBuffer bbTemplates = ConversionUtil.InputStream2ByteBuffer(is);

		return createTemplateManager( bbTemplates );
	}

    private static TemplateManager createTemplateManager(ByteBuffer bbTemplates)
    {
        TemplateManager oTemplateManager = new TemplateManager();

        // The order is set once on the shared buffer, so the getInt and getFloat reads here and in
        // Template.Read are all little-endian.
        bbTemplates.order(ByteOrder.LITTLE_ENDIAN);

        bbTemplates.getInt(); // skipped

        int nGroups = bbTemplates.getInt();

        for (int i = 0; i < nGroups; i++) {
            
            TemplateGroup oTemplateGroup = new TemplateGroup();
            oTemplateGroup.setName(Input.ReadString(bbTemplates));
            
            // Each group gets the manager's current aspect, horizontal by default.
            oTemplateGroup.setImageAspect(oTemplateManager.m_strImageAspect);

            oTemplateManager.m_aTemplateGroups.add(oTemplateGroup);
        }

        int nTemplates = bbTemplates.getInt();
        for (int i = 0; i < nTemplates; i++) {
            Template oTemplate = new Template();
            // Ids follow record order from 0 and are set before Read, which does not change them.
            oTemplate.setId(i);
            oTemplate.Read(bbTemplates);
            TemplateGroup oTemplateGroup;

            int nGoupId = oTemplate.getGroupId();
            // A template whose group id is negative or not below nGroups is read but stored
            // nowhere; with 2 groups, ids 0 and 1 are kept and 2 is dropped.
            if (nGroups > 0 && nGoupId >= 0 && nGoupId < nGroups) {
                oTemplateGroup = oTemplateManager.m_aTemplateGroups.get(nGoupId);
                oTemplateGroup.addTemplate(oTemplate);
            }
        }

        return oTemplateManager;
    }

}
