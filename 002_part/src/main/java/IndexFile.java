/*
 * Reads a semicolon-delimited index file from a stream and builds two structures: a tree of
 * numbered contents nodes under ContentsRoot, and 27 sorted keyword lists, one per letter a–z plus
 * one for all other first characters. ReadIndex wraps the stream in a reader, checks the header
 * with decodeFirstLine, then calls parseIndexLine once per line; that method pulls tokens through
 * nextToken, and clearToEOL then moves to the next line, all three sharing the buffer, pushback
 * and lineEnded state. Include lines read a whole child IndexFile at once, but it is merged into
 * this tree and these lists only after the main loop ends. Callers walk the keyword lists by
 * calling startEnumeration, then hasMoreElements before each nextElement, because those three
 * share the enum* cursor fields.
 */
import COM.sydaren.util.PHDStringTokenizer;
import COM.sydaren.util.PHDUtils;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.Date;
import java.util.NoSuchElementException;
import java.util.Vector;

class IndexFile {
    /**
     * String and char forms of the token separator; nextToken splits on the char form.
     */
    public static final String INDEX_DELIMITER=";";
    public static final char cINDEX_DELIMITER=';';

    /**
     * Record codes, each the first token of a line, chosen between by the switch in
     * parseIndexLine; HI_HEADER is rejected there because the header is consumed by
     * decodeFirstLine.
     */
    static final int HI_HEADER=0,
                     HI_BASEURL=3,
                     HI_FORMAT2_DESCR=1;
    private static final int  HI_FORMAT2_URL=5,
                     HI_FORMAT2_TIP=6,
                     HI_FORMAT2_INDEXITEM=7,
                     HI_FORMAT2_INCLUDE=8;

    hi hi;

    /**
     * When null at ReadIndex time it is replaced by hi.DefaultCharEncoding.
     */
    private String CharEncoding;
    /**
     * Counts items added from index-item lines and from merged includes; ReadIndex compares it
     * with a size limit to decide whether to relax status 4.
     */
    private int indexitemcount;

    /** Number of errors in index */
    int errors;

    /** HelpIndex format code number */
    public int FormatCode=-1;

    /** HelpIndex format sub-code number */
    public int FormatSubCode=-1;

    /** User defined description of index file. Can be null */
    public String Description="";

    /** Creation date of index file. Can be null */
    public String CreationDate="";

    /** User defined tip for top-level contents node */
    public String IndexFileTip;

    /** Directory of index file */
    private String IndexBase;

    /** List of base URLs */
    private Vector BaseURLs=new Vector(2);

    /* Sorted lists of index entries, one per initial letter plus one for others */
    private final short INDEX_OTHER=26,
                      INDEX_MAX=27;
    /**
     * Slots 0–25 hold keys whose lower-cased first character is 'a'–'z', and slot 26 holds the
     * rest; add keeps each Vector sorted.
     */
    private Vector[] indexList=new Vector[INDEX_MAX];

    /* Vector of URLs */
    public Vector Urls=new Vector();
    /**
     * Largest URL number read so far; LookupUrl answers null above it without scanning.
     */
    private int maxUrlNo;

    // Last URL looked up - so repeated lookups are fast!
    private int LastLookupNo;
    /**
     * Cache for LookupUrl; it starts null, so the initial LastLookupNo of 0 can never give a false
     * hit.
     */
    private PHDTreeNode LastLookupRv;

    /**
     * Numbers given to nodes built for index items that name no existing node; it counts down -1,
     * -2, ... so they never clash with positive URL numbers.
     */
    private transient int OtherKWUrlNo=-1;
    /**
     * Recreated by every ReadIndex call with number 0; URL lines with no valid parent hang under
     * it.
     */
    transient PHDTreeNode ContentsRoot;

    /**
     * enumCode is the current list slot and enumIndex the position in it; enumLookFor is a
     * lower-case prefix or null.
     */
    private short enumCode,enumIndex;
    private String enumLookFor;

    // For adding on to file names probed for HelpIndex
    private String suffix;

    // Set true when Netscape throw a wierd exception
    private boolean WierdNetscapeException;

    // List of include files
    private Vector IncludedFiles=new Vector();

    /** Node to which included file attached */
    private int ParentUrlNo;
    /** Child number to whose position the contents below the root node of included file are inserted */
    private int InsertChildNo=-1;

    /** Description of include file's root node */
    private String IncludeDescription;
    /** Not to include root node of include file */
    private boolean IncludeNoRoot;


    // Short cut caches: used after decodeShortCut() call
    private transient PHDTreeNode tnShortCut;
    /**
     * Results of the last decodeShortCut call; tnShortCut is meaningful only when that call
     * returned true.
     */
    private transient String remainsShortCut;


    /**
     * Set by ReadIndex and closed at its end, so the tokenizer works only during that call.
     */
    private Reader inputstream;
    /**
     * Starts at 1 and grows once per clearToEOL call, so skipped blank lines are not counted in
     * the error messages.
     */
    private int linenumber;

    private static final int BUFFER_SIZE=4096;
    /**
     * bufferSize is the number of chars from the last read and bufferPos the next one to use;
     * pushback holds the one char clearToEOL read past the line breaks.
     */
    private char buffer[]=new char[BUFFER_SIZE];
    private int bufferSize,bufferPos;
    private boolean hasPushback;private char  pushback;
    private StringBuffer token=new StringBuffer(40);
    /** Line has ended, so no more tokens on this line */
    private boolean lineEnded;

    /** Index of first non-digit at or after startIndex, or -1 */
    private static int indexOfNonDigit(String s,int startIndex) {if(s==null) return -1;
        // For example, "&12#a" with startIndex 1 gives 3; an all-digit tail gives -1.
        for(int i=startIndex;i<s.length();++i) if(!Character.isDigit(s.charAt(i))) return i;
        return -1;
    }

    /** Decode first line of file */
    private boolean decodeFirstLine() {
        // The first token may carry a byte-order mark and an "HI" prefix; what remains must parse
        // as an integer, but its value is not kept.
        try {String s=nextToken();
            // An empty first token, or a missing one, throws here, and the catch returns false.
            char c=s.charAt(0);
            if(s.startsWith("\uFEFF")) s=s.substring(1);
            if(s.startsWith("HI")) s=s.substring(2);
            Integer.parseInt(s);
            // Only format 2 is accepted, with a sub-code and a fourth token of exactly 1;
            // "HI1;2;0;1" passes.
            FormatCode=Integer.parseInt(nextToken());
            switch(FormatCode) {
                case 2:
                    FormatSubCode=Integer.parseInt(nextToken());
                    if(Integer.parseInt(nextToken())==1) return true;
            }
            // Reached for any other format, or a fourth token other than 1, so FormatCode never
            // keeps a rejected value.
            FormatCode=-1;
        } catch(Exception e) {return false;}
        return false;
    }

    /** Parse line 
     *  @return 0 if error
     *          1 if all ok
     *          -1 if end of file
     **/
    private short parseIndexLine() {
        // Each break out of this labelled block ends at return 0, as does any exception, such as a
        // number that will not parse or a missing token that comes back as null.
        try {notarget: {

        int tokenTemp,urlNo;
        String s=nextToken();
        // clearToEOL has already skipped the line breaks, so null here means no characters are
        // left.
        if(s==null) return -1;// file finished

        switch(Integer.parseInt(s))
        {case HI_FORMAT2_INDEXITEM: {
            String keyword=nextToken();
            String url=nextToken();
            s=nextToken();
            PHDTreeNode tn;
            PHDTreeNode tnPtr;short nTarget=-1;PHDTreeNode tnKw=null,tnUrl=null;
            boolean bFileToRelocate;
            if(hasMoreTokens()) {
                // An empty target token leaves nTarget at -1, so the node's own target is used
                // later.
                String sTarget=nextToken();if(sTarget.length()!=0) nTarget=hi.TargetNo(sTarget);}
            // A keyword and a pointer are both required.
            if(keyword.length()==0||s.length()==0) break notarget;
            if(decodeShortCut(keyword)) {
             // "&5" alone takes node 5 as the keyword source and nulls the text; "&5 extra"
             // becomes node 5's title followed by " extra".
             if(remainsShortCut==null) {tnKw=tnShortCut;keyword=null;} else keyword=tnShortCut.Title+remainsShortCut;
            }
            // "&5" gives node 5 and no url, "&5#top" keeps node 5 with url "#top", and "&5/x.htm"
            // drops the node and builds node 5's URL plus "/x.htm".
            if(decodeShortCut(url)) {tnUrl=tnShortCut;
             if(remainsShortCut==null) url=null; else if(remainsShortCut.charAt(0)=='#') url=newString(remainsShortCut);
             else { tnUrl=null;url=tnShortCut.getURL()+remainsShortCut; }
            } else
             if(url!=null&&url.length()==0) url=null;
            bFileToRelocate=false;
            tnPtr=null;
            // "&5" alone points at node 5; any text after the number is kept and the item is
            // flagged for relocation.
            if(decodeShortCut(s)) {tnPtr=tnShortCut;
                if(remainsShortCut==null) s=null; else {bFileToRelocate=true;s=newString(remainsShortCut);}}
            // Every shortcut that names a node must name the same one, or the line is rejected;
            // the keyword's node is preferred, then the url's, then the pointer's.
            tn=tnKw; if(tn!=null) { if(tnUrl!=null&&tn!=tnUrl) break notarget;
                                    if(tnPtr!=null&&tn!=tnPtr) break notarget;
            } else if(tnUrl!=null) {tn=tnUrl;
                        if(tnPtr!=null&&tn!=tnPtr) break notarget;
                      } else tn=tnPtr;
            // With no node named, a free-standing node is made with the pointer text in the title
            // position and url in the url position; both are then cleared so the IndexItem does
            // not carry them as well.
            if(tn==null) {tn=new PHDTreeNode(OtherKWUrlNo--,null,s,url,null,nTarget,null);
                s=url=null; }
            if(nTarget==-1) nTarget=tn.TargetNo;
            add(new IndexItem(tn,keyword,bFileToRelocate,s,url,nTarget));
            ++indexitemcount;
            return 1; }
        // Tokens: URL number; base-URL number; url; title; then optional target, parent number and
        // sNum.
        case HI_FORMAT2_URL: {
            // check for duplicate URL
            urlNo=Integer.parseInt(nextToken());
            // A number already in use rejects the line.
            if(LookupUrl(urlNo)!=null) break notarget; // return 0 - error!
            short nTarget=-1;
            String title,url,sNum=null,sBNo=nextToken();
            BaseURL ptrBaseURL=null;
            PHDTreeNode tn=null;
            // A base number must match an earlier base-URL line, and that base's target becomes
            // the default.
            if(sBNo.length()>0)
            { ptrBaseURL=LookupBaseUrlNo(Integer.parseInt(sBNo));
                if(ptrBaseURL==null) break notarget;
                nTarget=ptrBaseURL.TargetNo;
            }
            url=nextToken();
            // An address with a scheme ignores the base.
            if(url.length()==0) url=null; else if(isAbsoluteURL(url)) ptrBaseURL=null;
            title=nextToken();
            if(title.length()==0) break notarget;
            if(hasMoreTokens()) {
                String target=nextToken();
                if(target.length()!=0) nTarget=hi.TargetNo(target);
                if(hasMoreTokens()) {
                    tokenTemp=Integer.parseInt(nextToken());
                    // A negative parent means the root, 0 means none, and a positive number is
                    // looked up; none and unknown numbers both fall back to the root at the check
                    // below.
                    if(tokenTemp<0) tn=ContentsRoot;else if(tokenTemp==0) tn=null;
                    else tn=LookupUrl(tokenTemp);
                    if(hasMoreTokens())
                    { sNum=nextToken();if(sNum.length()==0) sNum=null; }
                }
            }
            if(tn==null) tn=ContentsRoot;
            PHDTreeNode tnUrl=new PHDTreeNode(urlNo,ptrBaseURL,title,url,tn,nTarget,sNum);
            Urls.addElement(tnUrl);
            // Raised before any later line can look this number up, since LookupUrl returns null
            // above maxUrlNo.
            if(urlNo>maxUrlNo) maxUrlNo=urlNo;
            if(tn!=null) tn.addChild(tnUrl,hi.sortContentsOption);
            return 1; }
        case HI_HEADER:
            // header is only valid on the first line
            return 0;
        case HI_FORMAT2_DESCR:
            if(FormatCode!=2) break notarget;
            Description=nextToken();
            CreationDate=nextToken();
            return 1;
        // Tokens: positive number; address; optional target.
        case HI_BASEURL: {
            if(FormatCode!=2) break notarget;
            urlNo=Integer.parseInt(nextToken());
            if(urlNo<=0) break notarget;
            // "docs" becomes "docs/", and a relative result is then prefixed by the index file's
            // directory: with IndexBase "help/" it gives "help/docs/".
            String sBURL=CheckedBaseURL(nextToken());
            short nTarget=-1;
            if(hasMoreTokens()) {
                String target=nextToken();
                if(target.length()!=0) nTarget=hi.TargetNo(target);
            }
            if(!isAbsoluteURL(sBURL)) sBURL=IndexBase+sBURL;
            // Repeated numbers are kept; LookupBaseUrlNo searches from the end, so the latest one
            // wins.
            BaseURLs.addElement(new BaseURL(urlNo,sBURL,nTarget));
            return 1; }
        // Tokens: "file[,encoding]"; parent number, with negatives clamped to -1; then an optional
        // title, where the word "noroot" instead means the include's root is dropped.
        case HI_FORMAT2_INCLUDE:
            try {
                String sFile,sEncoding=null,sTitleIncl=null;
                boolean bNoRoot=false;
                s=nextToken();
                PHDStringTokenizer tStr=new PHDStringTokenizer(s,",",true);
                sFile=tStr.nextToken();
                if(tStr.hasMoreTokens()) sEncoding=tStr.nextToken();
                int nParentNo=Integer.parseInt(nextToken());if(nParentNo<0) nParentNo=-1;
                PHDTreeNode tnInclude=null;
                if(nParentNo>0) tnInclude=LookupUrl(nParentNo);
                if(tnInclude==null) tnInclude=ContentsRoot;
                if(hasMoreTokens()) {
                    sTitleIncl=nextToken();
                    if(sTitleIncl!=null) {
                        if(sTitleIncl.length()==0) sTitleIncl=null;
                        else if(sTitleIncl.equalsIgnoreCase("noroot")) bNoRoot=true;
                    }
                }
                // The include is resolved against the applet's document base and read completely
                // now, but merged only after this file's loop ends.
                URL urlInclude=new URL(hi.applet.getDocumentBase(),sFile);
                IndexFile ifNewIndex=new IndexFile(hi,suffix);
                // Insertion goes after the parent's present children; ReadIndex later shifts this
                // position for earlier includes under the same parent.
                ifNewIndex.ParentUrlNo=nParentNo; ifNewIndex.InsertChildNo=tnInclude.numKids();
                ifNewIndex.IncludeDescription=sTitleIncl; ifNewIndex.IncludeNoRoot=bNoRoot;
                tokenTemp=ifNewIndex.ReadIndex(sFile,sEncoding,
                 urlInclude.openStream(),(short)2,false);
                // Any status but 2 fails the line; the child's error count is added only when it
                // succeeds.
                if(tokenTemp!=2) throw new Exception("Error reading "+sFile+": "+tokenTemp);
                errors+=ifNewIndex.errors;
                IncludedFiles.addElement(ifNewIndex);
                return 1;
            } catch(Exception e) {break notarget;}

        // A node number of 0 sets the tip for the whole file, and any other number sets that
        // node's tip; unknown numbers reject the line.
        case HI_FORMAT2_TIP: {
            tokenTemp=Integer.parseInt(nextToken());
            if(tokenTemp==0) IndexFileTip=PHDUtils.decodeCString(nextToken());
            else { PHDTreeNode tn=LookupUrl(tokenTemp);
                if(tn==null) break notarget;
                tn.Tip=PHDUtils.decodeCString(nextToken());
            }
            return 1; }
        }}}catch(Exception e) {}
        return 0;
    }

    /** @return next token on current line
     *  @return null if end of line or end of file
     **/
    private String nextToken() {char c;
        // Once the line has ended, each call returns null until clearToEOL resets lineEnded.
        if(lineEnded) return null;
        try {for(;;) {
                if(hasPushback) { c=pushback; hasPushback=false; }
                else {
                    // A read of -1 throws so that end of input is handled in the catch.
                    if(bufferPos>=bufferSize) {bufferSize=inputstream.read(buffer);
                        if(bufferSize==-1) throw new IOException();// end of input
                        bufferPos=0;
                    }
                    c=buffer[bufferPos++];
                }
                // A CR or LF ends both the token and the line, while ';' ends only the token:
                // "7;a;b" then a newline gives "7", "a", "b", then null.
                if(c=='\r'||c=='\n') lineEnded=true;
                if(lineEnded||c==cINDEX_DELIMITER) {
                    String rv=newString(token.toString());
                    token.setLength(0); // empties buffer
                    return rv;
                }
                token.append(c);
            }
        } catch(Exception e) {
            String es=e.getMessage();
            // Exceptions whose messages start with these texts set the flag that makes ReadIndex
            // stop and return -1. Characters already read are still returned as a token, the last
            // of its line, so a last line with no line break is read whole.
            if(es!=null&&(es.startsWith("server status 2")||es.startsWith("Netscape"))) WierdNetscapeException=true;
            // A partial token at end of input ends the line; an empty one gives null.
            if(token.length()>0)
            { lineEnded=true;
                String rv=newString(token.toString());
                token.setLength(0);
                return rv;
            }
            return null;
        }
    }

    /** Skip rest of current line and the line breaks after it */
    private void clearToEOL() {char c;
        // If the last token stopped at a delimiter, the rest of the line is discarded up to the
        // first CR or LF.
        if(!lineEnded) {
            try {
                do {
                    if(bufferPos>=bufferSize) {bufferSize=inputstream.read(buffer);
                        if(bufferSize==-1) return;// EOF
                        bufferPos=0;
                    }
                    c=buffer[bufferPos++];
                } while(c!='\n'&&c!='\r');
            } catch(java.io.IOException e) {}
        }
        // Runs of CR and LF are skipped, covering CRLF pairs and blank lines; the first other
        // character is pushed back for nextToken. At end of input it returns early without
        // counting a line.
        lineEnded=false;
        try {
            do {
                if(bufferPos>=bufferSize) {bufferSize=inputstream.read(buffer);
                    if(bufferSize==-1) return;// EOF
                    bufferPos=0;
                }
                c=buffer[bufferPos++];
            } while(c=='\n'||c=='\r');
            pushback=c;
            hasPushback=true;
        } catch(java.io.IOException e) {}
        // Drops any partial token left when parseIndexLine returned early.
        token.setLength(0);
        linenumber++;
    }

    IndexFile(hi hi1,String suff) { int i;
        // All 27 lists must exist before add or an enumeration touches them.
        for(i=0;i<INDEX_MAX;++i) indexList[i]=new Vector();
        hi=hi1;suffix=suff; }

    /** Add tag to relevant vector, using insertion sort */
    public void add(IndexItem idxItem) {
        // Items are ordered first by the lower-case text before the first comma, then by the whole
        // lower-case key, so "foo, bar" sorts before "foo bar" because "foo" is less than "foo
        // bar".
        String lowercase=newString(idxItem.getKeyword().toLowerCase());
        idxItem.keyLowerCase=lowercase;
        String lctocomma=lowercase;
        int icomma=lctocomma.indexOf(',');
        if(icomma!=-1) lctocomma=lctocomma.substring(0,icomma);
        idxItem.keyLCToComma=lctocomma;
        // The slot comes from the first character, so an empty keyword would throw in indexCode.
        short idx=indexCode(idxItem.getKeyword());
        Vector kv=indexList[idx];
        int nTotal=kv.size(),i,bottom=0,bsmall=nTotal;
        while(bsmall>5) {bsmall/=2;
            if(compareToIndexItem(lowercase,lctocomma,(IndexItem)kv.elementAt(bottom+bsmall))>0)
                bottom=bottom+bsmall;
        }
        for(i=bottom;i<nTotal;++i) {IndexItem newIndexItem=(IndexItem)kv.elementAt(i);
            int c=compareToIndexItem(lowercase,lctocomma,newIndexItem);
            // Inserts before the first greater key, so equal keys keep the order in which they
            // were added.
            if(c<0) {kv.insertElementAt(idxItem,i);return;}
        }
        kv.addElement(idxItem);
    }

    /** Return the next element of the index list */
    public IndexItem nextElement() {
        // Gives the element at the cursor; it is meaningful only after hasMoreElements returned
        // true.
        if(enumCode<INDEX_MAX)
        { return (IndexItem)indexList[enumCode].elementAt(enumIndex);
        }
        throw new NoSuchElementException();
    }

    /**
     * Same two-level ordering as add: the text before the comma first, then the whole key.
     */
    int compareToIndexItem(String lowercase,String lctocomma,IndexItem itemCompared) {
        int c=lctocomma.compareTo(itemCompared.keyLCToComma);
        if(c==0) c=lowercase.compareTo(itemCompared.keyLowerCase);
        return c;
    }

    /** True if the string starts with letters followed by ':' */
    static boolean isAbsoluteURL(String url) {
        int i,lim=url.length();
        for(i=0;i<lim;++i) { char c=url.charAt(i);
            if(c==':') return true;
            if(c>='a'&&c<='z'||c>='A'&&c<='Z') continue;
            break;
        }
        return false;
    }

    /** More tokens on the current line? */
    private boolean hasMoreTokens() {if(lineEnded) return false;
        return true;
    }

    /** Starts an enumeration through index, restricted by given keyword */
    public void startEnumeration(String sKeyword) {
        // enumIndex starts at -1 because hasMoreElements increments it before looking.
        enumCode=0;enumIndex=-1;
        enumLookFor=sKeyword;
        // enumerate from first code unless supplied keyword specifies a letter
        if(enumLookFor!=null) { if(enumLookFor.length()==0) enumLookFor=null;
        else {enumLookFor=enumLookFor.toLowerCase();
            // A prefix such as "Ab" starts at slot 0 as "ab"; a non-letter prefix starts at slot
            // 26.
            enumCode=indexCode(enumLookFor);
        }   }  }

    /** Advances the enumeration; returns true if nextElement() then
    gives the next matching IndexItem. */
    public boolean hasMoreElements() {int bound;
        ++enumIndex;
        while(enumCode<INDEX_MAX) {bound=indexList[enumCode].size();
            while(enumIndex<bound)
            {if(enumLookFor==null) return true;
                if(nextElement().getKeywordLowerCase().startsWith(enumLookFor))return true;
                ++enumIndex;
            }
            // With a prefix the walk stays in a single list, since every key with that prefix
            // shares its slot.
            if(enumLookFor!=null) return false;
            ++enumCode;enumIndex=0;
        }
        return false;
    }

    /** Substitute common fragments of tree structure in the Keywords */
    private void CollapseKeywordFields() {
        // Walks every item in sorted order. Fields equal to the previous key's fields at the same
        // position become hi.kwSubstTo; with a separator "." and substitute "~", "a.b.c" followed
        // by "a.b.d" gives "~~d", because the separator's first char is left out after a
        // substituted field.
        Vector vLastKWDot=new Vector();
        String sSubst="";
        int nCommon;
        // For all keywords
        startEnumeration(null);
        while(hasMoreElements())
        { IndexItem it=nextElement();

            // Matches are tested on the lower-case fields, but the output is built from the
            // original-case fields.
            Vector vNewKW=SplitUp(it.getKeywordLowerCase());
            Vector vPellets=SplitUp(it.getKeyword());
            nCommon=vLastKWDot.size();int nNew=vNewKW.size();
            // The last field is never substituted, so every key keeps at least its final field.
            if(nCommon>nNew-1) nCommon=nNew-1;

            sSubst="";boolean b0=false;String sKW;
            for(int k=0;k<nNew;++k)
            { sKW=(String)vNewKW.elementAt(k);
                if(k<nCommon && sKW.equals((String)vLastKWDot.elementAt(k)))
                { sSubst+=hi.kwSubstTo; b0=true;}
                else { if(sSubst.length()>0)
        { if(!b0) sSubst+=hi.kwSubstFrom.charAt(0);
        sSubst+=hi.kwSubstFrom.substring(1); }
            sSubst+=(String)vPellets.elementAt(k);b0=false; }
            }
            it.key=sSubst;
            // The next key is compared with this key's unsubstituted fields.
            vLastKWDot=vNewKW;
        }
    }

    /** Check the licence line read from the stream */
    private boolean checkLicence(DataInputStream inStream) throws IOException {char c;
        // Expects two comma-separated base-12 fields; the last character of the second field is a
        // decimal check digit.
        String s=inStream.readLine();
        if(s==null) return false;
        int nLn=s.length();
        if(nLn==0) return false;

        PHDStringTokenizer pST=new PHDStringTokenizer(s,",",true);

        long lLicence=Long.parseLong(pST.nextToken(),12);
        String sDate=pST.nextToken();
        int k12=sDate.length()-1;
        char cCheck=sDate.charAt(k12);
        long lDate=Long.parseLong(sDate.substring(0,k12),12);

        if(!Character.isDigit(cCheck)) return false;
        k12=2;
        // Sums every decimal digit in the line onto a start value of 2; the check digit must equal
        // that total minus itself, mod 10.
        for(int i=0;i<nLn;++i) {c=s.charAt(i);
            if(Character.isDigit(c))k12+=(c-'0');
        }

        int i=cCheck-'0';
        if(i!=(k12-i)%10) return false;

        // Splits the licence number into decimal groups: the part above a million, the thousands
        // group as Kind, and the last three digits as nProg.
        long lCustomer=lLicence/1000000L;
        int Kind=(int)((lLicence%1000000L)/1000L);
        int nProg=(int)(lLicence%1000L);
        long cMonth=lDate/10000;
        k12=(int)(lDate%10000);
        int nMonit=k12/100;
        // The date's last four digits give a month and a two-digit year; years below 90 get 100
        // added so they compare with Date.getYear, which counts years from 1900.
        nLn=k12%100;if(nLn<90) nLn+=100;// cope with year after 1999

        if(nProg<100||nProg>999)return false;
        // Kind 4 fails once the current year is past the stored year, or it is the same year and a
        // later month; otherwise it sets hi's temp flag and heading. Kinds 1–3 pass as they are,
        // and any other kind fails.
        switch(Kind) {
        case 4: Date today=new Date();
            int nMonthNow=today.getMonth()+1;
            int nYearNow=today.getYear();
            if(nYearNow>=nLn&&(nYearNow!=nLn||nMonthNow>nMonit)) {
                System.err.println("Hi HelpIndex temporary licence expired");
                return false;
            }
            hi.temp=true;
            hi.heading="Temporary Licence";
            break;
        case 1:
        case 2:
        case 3:
            break;
        default: return false;
        }

        return true;
    }

    private BaseURL LookupBaseUrlNo(int lookFor)
    { for(int i=BaseURLs.size()-1;i>=0;--i) {BaseURL bu=(BaseURL)BaseURLs.elementAt(i);
        if(lookFor==bu.No) return bu;
    } return null;
    }

    /**
     *  @param sIndexIn index file to read
     *  @param sCharEncoding character encoding of the file, or null for 8859_1
     *  @return status: 3 if the file is bad, -1 if reading was abandoned
     **/
    public short ReadIndex(String sIndexIn,String sCharEncoding,
                       InputStream streamIndex,short tState,boolean bSummariseKws) {
        CharEncoding=sCharEncoding;
        IndexBase="";
        // "help/idx.hi" gives "help/"; a name without '/' gives "".
        int k12=sIndexIn.lastIndexOf('/');
        if(k12!=-1) IndexBase=sIndexIn.substring(0,k12+1);

        InputStreamReader readerIndex;
        try {
            if(CharEncoding==null)CharEncoding=hi.DefaultCharEncoding;
            readerIndex = new InputStreamReader(streamIndex, CharEncoding);
        } catch (UnsupportedEncodingException e) {
            // An unknown encoding closes the stream and returns status 3 before any parsing.
            System.err.println(hi.BadCharEncoding+CharEncoding);
            try {streamIndex.close();} catch(IOException e2) {}
            return 3;
        }
        if (readerIndex == null) return 3;

        // Each call starts a new tree, so nodes from an earlier read are not reused.
        ContentsRoot=new PHDTreeNode(0,null,"root",null,null,(short)-1,null);

        inputstream = readerIndex;

        // Raised by 2 just before use, giving a limit of 100 URLs and 500 index items.
        int nLnTimeout=98;

        linenumber=1;
        short rvPLI;
        // A bad header sets status 3, which skips all line parsing; the stream is still closed
        // below.
        if(!decodeFirstLine()) {
            ++errors;
            System.err.println("HelpIndex: unrecognised index file header"); tState=3;
        }
        clearToEOL();
        if(tState!=3) {
            do {
                rvPLI=parseIndexLine();
                if(rvPLI==0)
                {   System.err.println("HelpIndex: index file '"+sIndexIn+"' has bad line (number "+linenumber+")");
                    // The count is tested before it is increased, so reading stops at a bad line
                    // found once errors has already passed 50; the flag then makes the result -1.
                    if((errors++)>50)
                    { WierdNetscapeException=true;
                        break;
                    }
                }
                if(WierdNetscapeException) break;

                // Not done at end of input, where rvPLI is -1 and the loop ends.
                if(rvPLI>=0) clearToEOL();
            } while(rvPLI>=0);

            IndexFile ifCurrInclude;
            int nIncludes=IncludedFiles.size();
            // Includes are merged in the order their lines appeared. The offset each merge returns
            // is added to the insert position of every later include under the same parent, so
            // their insert positions are adjusted past the children inserted before them.
            for(int i=0;i<nIncludes;++i) {
                k12=MergeInIncludeFile((ifCurrInclude=(IndexFile)(IncludedFiles.elementAt(i))));

                int nParent=ifCurrInclude.ParentUrlNo;
                for(int j=i+1;j<nIncludes;++j) { ifCurrInclude=
                    (IndexFile)IncludedFiles.elementAt(j);
                    if(ifCurrInclude.ParentUrlNo==nParent) ifCurrInclude.InsertChildNo+=k12;
                }
            }
            IncludedFiles.removeAllElements();

            if(hi.kwSubstFrom!=null&&bSummariseKws) // collapse keywords
                CollapseKeywordFields();
        }

        // After this the reader and buffer are gone, so no tokenizer method can be used until
        // ReadIndex runs again.
        try {inputstream.close();} catch(IOException ie) {}
        buffer=null;

        if(WierdNetscapeException) return -1;

        /** a restricted status is lifted for small indexes */
        nLnTimeout+=2;
        // Status 4 becomes 2 for small indexes, for example 80 URLs and 300 items.
        if(tState==4&&Urls.size()<=nLnTimeout&&indexitemcount<=nLnTimeout*5) tState=2;

        return tState;
    }

    private int MergeInIncludeFile(IndexFile includedFile) {
        // Included base URLs go after this file's own, so equal numbers resolve to the included
        // entry.
        int nBaseURLs=includedFile.BaseURLs.size();
        for(int i=0;i<nBaseURLs;++i)
        { BaseURL baseURL=(BaseURL)(includedFile.BaseURLs.elementAt(i));
            BaseURLs.addElement(baseURL);
        }


        // The parent number is looked up in this file's Urls, which never receive the included
        // file's nodes.
        PHDTreeNode tnInsert=null;
        int nParent=includedFile.ParentUrlNo;
        if(nParent>0) tnInsert=LookupUrl(nParent);
        if(tnInsert==null) tnInsert=ContentsRoot;
        includedFile.ContentsRoot.Title=includedFile.Description;
        if(includedFile.IndexFileTip!=null) includedFile.ContentsRoot.Tip=includedFile.IndexFileTip;
        includedFile.ContentsRoot.parent=tnInsert;
        int nChildOffset;
        // With noroot, the included root's children go into the parent; otherwise the root itself
        // goes in, titled by the include line's title when one was given.
        if(includedFile.IncludeNoRoot) nChildOffset=
            tnInsert.addChildrenAfter(includedFile.ContentsRoot,
                    includedFile.InsertChildNo,hi.sortContentsOption);
        else
        { if(includedFile.IncludeDescription!=null)
            includedFile.ContentsRoot.Title=includedFile.IncludeDescription;
            nChildOffset=
                tnInsert.addChildAfter(includedFile.ContentsRoot,
                    includedFile.InsertChildNo,hi.sortContentsOption);
        }

        // Every included keyword is added again through add, so it takes its sorted place in these
        // lists.
        includedFile.startEnumeration(null);
        while(includedFile.hasMoreElements()) {
            add(includedFile.nextElement());++indexitemcount;
        }
        return nChildOffset;
    }

    /** Convert base URL to end in / */
    private String CheckedBaseURL(String sBURL) {
        // "docs" becomes "docs/"; an empty string stays empty.
        int nLn=sBURL.length();
        if(nLn!=0) if(sBURL.charAt(nLn-1)!='/') sBURL+='/';
        return sBURL;
    }

    /** @return 4 if no licence file is found, 2 if one is */
    short detectVersion()
    { short rv=4;
        // Probes "hi." and then "helpindex.", each followed by the suffix, at the code base; the
        // second is tried only if the first fails, and a pass also sets hi.perrin.
        if(     probeFile("hi.")||probeFile("helpindex.")){rv-=2; hi.perrin=true;}
        return rv;
    }

    /** Decode an '&n' short cut to URL number n; sets tnShortCut and remainsShortCut
     **/
    private boolean decodeShortCut(String shortCut) {
        // "&12" gives node 12 with remainsShortCut null; "&12#top" leaves "#top"; text without '&'
        // returns false with the whole text in remainsShortCut.
        remainsShortCut=null;
        if(shortCut==null||shortCut.length()==0) return false;
        if(shortCut.charAt(0)!='&') {remainsShortCut=shortCut;return false;}

        // It is a short-cut; expand it
        int nApres=indexOfNonDigit(shortCut,1);
        String sNum;
        // "&" and "&x" give an empty number, which fails to parse and returns false.
        if(nApres==-1) sNum=shortCut.substring(1);
        else { remainsShortCut=shortCut.substring(nApres);
            sNum=shortCut.substring(1,nApres);
        }
        try {tnShortCut=LookupUrl(Integer.parseInt(sNum));
            // Unknown numbers return false, but remainsShortCut may already hold the tail.
            if(tnShortCut==null) return false;
        } catch(Exception ne) {return false;}

        return true;
    }

    /**
     * Returns a separate String object with the same characters.
     */
    private String newString(String s) {return new String(s);}

    /** Determine which index letter the string belongs in. */
    private short indexCode(String s) {
        // 'B' gives 1, while '9' and non-ASCII letters give 26; an empty string throws.
        int c=Character.toLowerCase(s.charAt(0))-'a';
        if(c<0||c>=26) c=INDEX_OTHER;
        return (short)c;
    }

    private boolean probeFile(String s) {
        // The name is resolved against the applet's code base; any failure to open or parse counts
        // as no licence.
        try { DataInputStream dInputStreamLicence = new DataInputStream(new URL(hi.applet.getCodeBase(),s+suffix).openStream());
            boolean bProbed=checkLicence(dInputStreamLicence);
            dInputStreamLicence.close();return bProbed;
        } catch(Exception ne) {return false;}
    }

    /** Get tree node by number
     **/
    public PHDTreeNode LookupUrl(int lookFor) {
        // Searches from the newest entry and caches a hit, so repeated lookups of one number skip
        // the scan.
        if(lookFor>maxUrlNo) return null;// saves scanning
        if(lookFor==LastLookupNo&&LastLookupRv!=null) return LastLookupRv;
        for(int i=Urls.size()-1;i>=0;--i) {PHDTreeNode tn=(PHDTreeNode)Urls.elementAt(i);
            if(lookFor==tn.Number) { LastLookupNo=lookFor;LastLookupRv=tn;
                return tn;
            }
        }
        return null;
    }

    /** Split up keyword fields into Vector */
    private Vector SplitUp(String s) {
        // With separator ".", "a.b." gives ["a","b"], dropping the trailing empty field, and ".a"
        // gives ["","a"], keeping the leading one.
        Vector vrv=new Vector();
        for(int k1=0; ; ) {
            int k2=s.indexOf(hi.kwSubstFrom,
                    k1);
            if(k2==-1) {
                if(s.length()-k1>0) vrv.addElement(s.substring(k1));
                break;
            }
            vrv.addElement(s.substring(k1,k2));
            // Each step moves past the match by hi.kwSubstFromLen characters.
            k1=k2+hi.kwSubstFromLen;
        }
        return vrv;
    }

}
