/**
 * Holds a URL's protocol, port, host and path as public fields, and the constructor sets
 * fragmentIndex to -1.
 */
class ParseURL {
  public String protocol;
  public int port;
  public String host;
  public String path;
  public int fragmentIndex;
    public ParseURL(String Protocol,int Port,String Host,String Path)
    {
	protocol = Protocol;
	port = Port;
	host = Host;
	path = Path;
        fragmentIndex = -1;
    }
}
