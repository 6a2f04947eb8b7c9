/*
 * Parses one template record from a ByteBuffer: a name with an optional aspect tag, group id,
 * transition type and effect, then a position plus per-step visibility flags and alpha values for
 * each of m_nFillPseudoSpaces + 2 slots, and last the pipe parameters and an icon id. Only the
 * name and the three ids go into a Parcel, so a template rebuilt from one keeps its defaults for
 * every other field.
 */
package com.dordefen.sweep;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.dordefen.io.Input;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public final class Template  implements Parcelable
{
    static int TRANSITION_TYPE_PIPE = 0;
    
    static int PIPE_TYPE_LINEAR = 0;
    static int PIPE_TYPE_HERMITE = 1;

    static int EFFECT_NONE = 0;
    static int EFFECT_MOTION_BLUR = 1;
    static int EFFECT_BLEND = 2;

    static String IMAGE_ASPECT_BOTH = "both";
    static String IMAGE_ASPECT_HORIZONTAL = "horizontal";
    static String IMAGE_ASPECT_VERTICAL = "vertical";

    public class Position
    {
        public float m_fAvance     = 0;
        public float m_fLateral    = 0;
        public float m_fAltura     = 0;
        public float m_fAngulo     = 0;
        public float m_fOffset     = 0;
    };

    /**
     * Assigned through setId, not read from the buffer; -1 until then.
     */
    private int         m_nId      = -1;
    private int         m_nGroupId = -1;
    private int         m_nIconId  = -1;
    private Bitmap      m_bmdIcon  = null;
    private String      m_strImageAspect = IMAGE_ASPECT_BOTH;
    String              m_strName  = "";

    int m_nTransitionType = TRANSITION_TYPE_PIPE;
    int m_nFillPseudoSpaces = 0;
    int m_nEffect         = EFFECT_NONE;
    int m_nSteps          = 12;
    int m_nFramePeriod    = 40;
    Position[] m_aPositions = null;
    boolean[][] m_abVisible  = null;
    float[][] m_afAlpha     = null;
    
    int m_nPipeType = PIPE_TYPE_LINEAR;
    float[] m_fAvance = new float[2];
    float[] m_fLateral = new float[2];
    float[] m_fAltura = new float[2];
    float[] m_fAnchura = new float[2];
    float[] m_fAngulo = new float[2];

    Template()
    {
    }

    /**
     * Reads the four fields in the order writeToParcel writes them.
     */
    private Template( Parcel in )
    {
        this();
        m_strName   = in.readString();
        m_nId       = in.readInt();
        m_nGroupId  = in.readInt();
        m_nIconId   = in.readInt();
    }

    /**
     * Reads fields strictly in buffer order; a short buffer throws BufferUnderflowException, and
     * the result is always 0.
     */
    int Read(ByteBuffer buffer) throws BufferUnderflowException, IndexOutOfBoundsException
    {
        buffer.getInt(); // skipped
        m_strName = Input.ReadString(buffer);
        m_nGroupId = buffer.getInt();
        m_nTransitionType = buffer.getInt();
        m_nFillPseudoSpaces = buffer.getInt();

        // An optional "#[H]#" / "#[V]#" tag in the name sets the image aspect and is stripped
        int startIndex = m_strName.indexOf("#[");
        if (startIndex != -1)
        {
            // A "#[" with no later "]#" leaves endIndex at -1 and substring throws
            // StringIndexOutOfBoundsException. Example: "Pan #[H]#" gives the horizontal aspect
            // and the name "Pan"; any code other than H or V gives both.
            int endIndex = m_strName.indexOf("]#", startIndex+2);
            String strCode = m_strName.substring(startIndex+2, endIndex); 
            m_strImageAspect = (strCode.equals("H"))? IMAGE_ASPECT_HORIZONTAL : ((strCode.equals("V"))? IMAGE_ASPECT_VERTICAL : IMAGE_ASPECT_BOTH);
            
            m_strName = new StringBuilder().append(m_strName.substring(0, startIndex)).append(m_strName.substring(endIndex+2)).toString().trim();
        }

        m_nEffect = buffer.getInt();

        m_nSteps = buffer.getInt();
        m_nFramePeriod = buffer.getInt();
        // Slots are the pseudo spaces plus two: fill 3 gives 5 slots, and with 12 steps each slot
        // reads 5 + 12 + 12 = 29 four-byte values, 116 bytes.
        int nVoovios = m_nFillPseudoSpaces + 2;
        m_aPositions = new Position[nVoovios];
        m_abVisible = new boolean[nVoovios][];
        m_afAlpha = new float[nVoovios][];

        for (int i = 0; i < nVoovios; i++)
        {
            Position oPosition = new Position();
            oPosition.m_fAvance = buffer.getFloat();
            oPosition.m_fLateral = buffer.getFloat();
            oPosition.m_fAltura = buffer.getFloat();
            oPosition.m_fAngulo = buffer.getFloat();
            oPosition.m_fOffset = buffer.getFloat();
            m_aPositions[i] = oPosition;

            boolean[] abVisible = new boolean[m_nSteps];
            // Any positive int counts as visible; zero or negative is hidden.
            for (int j = 0; j < m_nSteps; j++) abVisible[j] = buffer.getInt() > 0;
            m_abVisible[i] = abVisible;

            float[] afAlpha = new float[m_nSteps];
            for (int j = 0; j < m_nSteps; j++) afAlpha[j] = buffer.getFloat();
            m_afAlpha[i] = afAlpha;
        }

        m_nPipeType = buffer.getInt();
        // Each of these five arrays was allocated with length 2 to receive two values.
        Input.ReadFloatArray(buffer, m_fAvance, 2);
        Input.ReadFloatArray(buffer, m_fLateral, 2);
        Input.ReadFloatArray(buffer, m_fAltura, 2);
        Input.ReadFloatArray(buffer, m_fAnchura, 2);
        Input.ReadFloatArray(buffer, m_fAngulo, 2);
        m_nIconId = buffer.getInt();

        return 0;
    }

   void setId(int id)
    {
        m_nId = id;
    }

    public int getGroupId()
    {
        return m_nGroupId;
    }
    
    public String getImageAspect()
    {
        return m_strImageAspect;
    }

    public static final Parcelable.Creator<Template> CREATOR = new Parcelable.Creator<Template>()
    {
        @Override
        public Template createFromParcel(Parcel in)
        {
            return new Template(in);
        }

        @Override
        public Template[] newArray(int size)
        {
            return new Template[size];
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
        // Order must match the Parcel constructor.
        dest.writeString(m_strName);
        dest.writeInt(m_nId);
        dest.writeInt(m_nGroupId);
        dest.writeInt(m_nIconId);
    }
}
