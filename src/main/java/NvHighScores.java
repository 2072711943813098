/*
 * Keeps a table of name-and-score entries in descending score order, saves it in the record store
 * "stackmatch.hsc" and draws it centred on screen. The constructor loads the store and falls back
 * to six "Noname" entries at zero when loading fails or finds nothing. update adds a score for the
 * name held by the shared NvProfile. It either replaces that name's row or pushes out the lowest
 * row, so the table keeps its size. save rewrites the whole store from the table, one record per
 * entry, and update and render match the profile name against entries ignoring case.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class NvHighScores
{
    private Vector  m_highScores;

    private Font    m_pFont;

    private int     m_iWidth;
    private int     m_iHeight;

    private NvProfile   m_profile;
    public NvHighScores( NvProfile profile, int iWidth, int iHeight, Font font)
    {
        m_profile = profile;
        m_pFont     = font;
        m_iWidth    = iWidth;
        m_iHeight   = iHeight;
        m_highScores = new Vector();
        // The table starts empty, so a failed open leaves size() at zero and also triggers reset;
        // a load that fails part way throws away what it did read.
        if(!load()||size()<=0)//load highscore from record store.
            reset();
    }
    
    /**
     * A placeholder table of six zero-score rows; with the constructor's check it keeps the table
     * non-empty, which update's size()-1 lookup relies on.
     */
    private void reset(){
        m_highScores.removeAllElements();
        m_highScores.addElement( new NvHighScore("Noname", 0) );
            m_highScores.addElement( new NvHighScore("Noname",  0) );
            m_highScores.addElement( new NvHighScore("Noname",  0) );
            m_highScores.addElement( new NvHighScore("Noname",  0) );
            m_highScores.addElement( new NvHighScore("Noname",  0) );
            m_highScores.addElement( new NvHighScore("Noname",  0) );
    }

    public boolean load(){
       RecordStore rs = null;
       RecordEnumeration re = null;
       // Starts true and is cleared by any failure below; each failure is printed and the method
       // carries on where it can, so the result says whether every step succeeded.
       boolean flag=true;

      //open record store
      try
      {
        // The true argument creates the store if it is absent, so a first run opens an empty store
        // and returns true with an empty table.
        rs = RecordStore.openRecordStore("stackmatch.hsc", true );
      }
      catch (RecordStoreException e) {
      System.out.println(e);
      e.printStackTrace();
      flag=false;  
      return flag;
      }
      
      //enumerate all records
      try
      {
        re = rs.enumerateRecords(null,null,false);
      }
      catch (RecordStoreException e) {
      System.out.println(e);
      e.printStackTrace();
      flag=false;  
      }
      
      //get all record data
      m_highScores.removeAllElements();
      try
      {
        while(re.hasNextElement()) {
          int i = re.nextRecordId();
          byte[] raw = rs.getRecord(i);

          ByteArrayInputStream bais = new ByteArrayInputStream(raw);
          DataInputStream     dais = new DataInputStream(bais);

          String  readName = "";
          int              readScore = 0;
          NvHighScore pElement;
          try
          {
            // Each record is a UTF-encoded name followed by a 4-byte int score, the layout that
            // save writes.
            readName  = dais.readUTF();
            readScore = dais.readInt();
            pElement = new NvHighScore(readName, readScore);
            // Sorting on insert means the order of records in the store does not matter.
            insert(pElement);//auto ordered when insert
          }
          catch (EOFException e) {
          System.out.println(e);
          e.printStackTrace();
          flag=false;  
          }
        }
      }
      catch (RecordStoreException e) {
      System.out.println(e);
      e.printStackTrace();
      flag=false;  
      }
      catch (IOException e) {
      System.out.println(e);
      e.printStackTrace();
      flag=false;  
      }
      
      try{
        rs.closeRecordStore();
      }
      catch (RecordStoreException e) {
      System.out.println(e);
      e.printStackTrace();
      flag=false;  
      }
      return flag;
    }  
    /**
     * Removes every record from the store but leaves the in-memory table as it is, so a later save
     * writes it back.
     */
    public void delete(){

      RecordStore rs = null;
      RecordEnumeration re = null;

      // open record store
      try
      {
        rs = RecordStore.openRecordStore("stackmatch.hsc", true );
      }
      catch (RecordStoreException e) {
      System.out.println(e);
      e.printStackTrace();
      return;
      }

      // enumerate all records
      try
      {
        re = rs.enumerateRecords(null,null,false);
      }
      catch (RecordStoreException e) {
      System.out.println(e);
      e.printStackTrace();
      }

      int        record_id;
      try{
        while(re.hasNextElement()) {
          record_id = re.nextRecordId();

          try
          {
            rs.deleteRecord(record_id);
          }
          catch (RecordStoreException e) {
          System.out.println(e);
          e.printStackTrace();
          }
        }
      }
      catch (RecordStoreException e) {
      System.out.println(e);
      e.printStackTrace();
      }
      
      try{
        rs.closeRecordStore();
      }
      catch (RecordStoreException e) {
      System.out.println(e);
      e.printStackTrace();
      }
    }
    
    public void save(){
      RecordStore rs = null;
      RecordEnumeration re = null;
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(baos);

      // open record store
      try
      {
        rs = RecordStore.openRecordStore("stackmatch.hsc", true );
      }
      catch (RecordStoreException e) {
      System.out.println(e);
      e.printStackTrace();
      return;
      }

      // enumerate all records and delete them
      try
      {
        // Old records are deleted first so the store holds only this save's entries rather than
        // adding to earlier saves.
        re = rs.enumerateRecords(null,null,false);
      }
      catch (RecordStoreException e) {
      System.out.println(e);
      e.printStackTrace();
      }

      int        record_id;
      try{
        while(re.hasNextElement()) {
          record_id = re.nextRecordId();

          try
          {
            rs.deleteRecord(record_id);
          }
          catch (RecordStoreException e) {
          System.out.println(e);
          e.printStackTrace();
          }
        }
      }
      catch (RecordStoreException e) {
      System.out.println(e);
      e.printStackTrace();
      }
      NvHighScore pElement;
      for(int i=0;i<this.size();i++){
        pElement = (NvHighScore)m_highScores.elementAt(i);

          try
          {
            dos.writeUTF( pElement.m_strName );
            dos.writeInt( pElement.m_iScore );
            dos.flush();
          }
          catch (IOException e) {
          System.out.println(e);
          e.printStackTrace();
          }
          byte[] raw = baos.toByteArray();

          try
          {
            rs.addRecord(raw, 0, raw.length);
            // Clearing the buffer after each add keeps one entry per record, because the same
            // stream pair is reused for every entry.
            baos.reset();
          }
          catch (RecordStoreException e) {
          System.out.println(e);
          e.printStackTrace();
          }
        
      }
      
      try{
        rs.closeRecordStore();
      }
      catch (RecordStoreException e) {
      System.out.println(e);
      e.printStackTrace();
      }
    }
    
    public int size()
    {
        return(m_highScores.size());
    }

    public void update( int points)
    {
        // The new entry takes the current profile name, so a player is matched by that name alone.
        NvHighScore newEntry = new NvHighScore(m_profile.getName(), points);
        int topSix_idx = isTopSix();
        // The player already has a row. It is replaced only by a strictly higher score, e.g. a row
        // of 120 stays for a new 120 and is replaced for 150, and insert then places it in order.
        if ( topSix_idx != -1)
        {
            NvHighScore oldEntry = (NvHighScore)m_highScores.elementAt(topSix_idx);
            if ( newEntry.m_iScore > oldEntry.m_iScore)
            {
                m_highScores.removeElementAt(topSix_idx);
                insert(newEntry);
            }
        }
        else
        {
            // Otherwise the new score must beat the lowest row. Inserting first and then dropping
            // the last element keeps the size unchanged, e.g. [90, 50, 0] with 40 becomes [90, 50,
            // 40].
            NvHighScore pLast = (NvHighScore)m_highScores.elementAt(size()-1);
            if ( newEntry.m_iScore > pLast.m_iScore)
            {
                insert(newEntry);
                m_highScores.removeElementAt(size()-1);
            }
        }
    }

    /**
     * Inserts before the first entry with a strictly lower score, or appends when none is lower,
     * so ties land after existing equal scores: 30 into [50, 30, 0] gives [50, 30, 30, 0].
     */
    private void insert(NvHighScore newEntry)
    {
        Enumeration  elements = m_highScores.elements();
        NvHighScore pElement;

        while(elements.hasMoreElements()) {
            pElement = (NvHighScore)elements.nextElement();

            if ( pElement.m_iScore < newEntry.m_iScore)
            {
                m_highScores.insertElementAt( newEntry, m_highScores.indexOf(pElement));
                return;
            }
        }

        m_highScores.addElement(newEntry);
    }

    /**
     * Returns the index of the first row whose name matches the profile name ignoring case, or -1
     * when none does.
     */
    public int isTopSix()
    {
        String  profileName = m_profile.getName().toUpperCase();

        for( int i = 0; i < size(); i++)
        {
            NvHighScore pEntry = (NvHighScore)m_highScores.elementAt(i);
            if ( profileName.compareTo(pEntry.m_strName.toUpperCase()) == 0 )
                return(i);
        }

        return(-1);
    }

    public void render( Graphics dc )
    {
        String strHighScores = TextResources.getString(TextResources.TEXTID_HIGHSCORES);

        // Centres size()+2 font-height lines (the title counts as two because a blank line follows
        // it) plus size()+1 three-pixel gaps; e.g. font height 12, six rows and height 208 give
        // (208 - (96 + 21)) / 2 = 45.
        int cy = (m_iHeight - ((m_pFont.getHeight() * (size()+2))+(3*(size()+1))))/2;
        dc.setFont(m_pFont);
        int cx = (m_iWidth - m_pFont.stringWidth(strHighScores))/2;

        // Each string is drawn twice, dark first and then bright one pixel right and down, which
        // leaves a shadow behind it.
        dc.setColor(0x40, 0x20, 0x00 );
        dc.drawString( strHighScores, cx, cy, Graphics.TOP|Graphics.LEFT);
        dc.setColor(0xff, 0x80, 0x00 );
        dc.drawString( strHighScores, cx+1, cy+1, Graphics.TOP|Graphics.LEFT);

        cy += (m_pFont.getHeight() * 2)+3;
        // A fixed sample string sets the column width: names start at its left edge and scores are
        // right-aligned to its right edge, so rows line up whatever their number of digits.
        int leftRefPt = (m_iWidth - m_pFont.stringWidth("Ariel Morse   9999"))/2;
        int rightRefPt = leftRefPt + m_pFont.stringWidth("Ariel Morse   9999");
        String profile_name = m_profile.getName().toUpperCase();
        for(int i=0;i<size();i++)
        {
            NvHighScore pEntry = (NvHighScore)m_highScores.elementAt(i);
            // The current player's row uses yellow colours instead of orange.
            if ( profile_name.compareTo(pEntry.m_strName.toUpperCase()) == 0 )
            {
                dc.setColor(0x40, 0x40, 0x00 );
                dc.drawString( pEntry.m_strName, leftRefPt, cy, Graphics.TOP|Graphics.LEFT);
                dc.setColor(0xff, 0xff, 0x00 );
                dc.drawString( pEntry.m_strName, leftRefPt+1, cy+1, Graphics.TOP|Graphics.LEFT);

                String scoreStringValue = Integer.toString(pEntry.m_iScore);

                dc.setColor(0x40, 0x40, 0x00 );
                dc.drawString( scoreStringValue, rightRefPt-m_pFont.stringWidth(scoreStringValue), cy, Graphics.TOP|Graphics.LEFT );
                dc.setColor(0xff, 0xff, 0x00 );
                dc.drawString( scoreStringValue, rightRefPt-m_pFont.stringWidth(scoreStringValue)+1, cy+1, Graphics.TOP|Graphics.LEFT );
            }
            else
            {
                dc.setColor(0x40, 0x20, 0x00 );
                dc.drawString( pEntry.m_strName, leftRefPt, cy, Graphics.TOP|Graphics.LEFT );
                dc.setColor(0xff, 0x80, 0x00 );
                dc.drawString( pEntry.m_strName, leftRefPt+1, cy+1, Graphics.TOP|Graphics.LEFT );

                String scoreStringValue = Integer.toString(pEntry.m_iScore);

                dc.setColor(0x40, 0x20, 0x00 );
                dc.drawString( scoreStringValue, rightRefPt-m_pFont.stringWidth(scoreStringValue), cy, Graphics.TOP|Graphics.LEFT );
                dc.setColor(0xff, 0x80, 0x00 );
                dc.drawString( scoreStringValue, rightRefPt-m_pFont.stringWidth(scoreStringValue)+1, cy+1, Graphics.TOP|Graphics.LEFT );
            }
            // Each row moves down by the font height plus 3 pixels, the same spacing the centring
            // above assumed.
            cy += m_pFont.getHeight()+3;
        }
    }
}
