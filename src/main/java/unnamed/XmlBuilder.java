/*
 * Builds XML text by appending tags and text to a public StringBuffer, which toString returns. Tag
 * names, namespaces and text are appended exactly as given, so callers must emit elements in
 * document order.
 */
package unnamed;

public final class XmlBuilder
{

  public StringBuffer buffer = new StringBuffer();

  @Override
  public final String toString()
  {
    return this.buffer.toString();
  } // toString

  public final void appendTag(String prefix, String tag, int tagType)
  {
    appendElement(prefix, null, tag, tagType);
  } // appendTag

  public final void appendElement(String prefix, String nameSpace, String tag,
                                  int tagType)
  {
    // A null or empty prefix gives unqualified names. tagType 0 gives an opening tag, 1 a closing
    // tag, and any other value a self-closing tag.
    if (prefix == null || prefix.length() <= 0)
    {
      switch (tagType)
      {
        // opening tag
        case 0:
        {
          if (nameSpace != null && nameSpace.length() > 0)
          {
            // The namespace becomes the default xmlns; for example, tag "a" with namespace "urn:x"
            // gives <a xmlns="urn:x">.
            this.buffer.append("<" + tag + " xmlns=\"" + nameSpace + "\">");
          } // if
          else
          {
            this.buffer.append("<" + tag + ">");
          } // else

          break;
        }

        // closing tag
        case 1:
        {
          // Closing tags ignore the namespace, so it only needs to be passed when the element is
          // opened.
          this.buffer.append("</" + tag + ">");

          break;
        }

        default:
        {
          if (nameSpace != null && nameSpace.length() > 0)
          {
            this.buffer.append("<" + tag + " xmlns=\"" + nameSpace + "\"/>");
          } // if
          else
          {
            this.buffer.append("<" + tag + "/>");
          } // else

          break;
        }
      } // switch
    } // if
    else
    {
      switch (tagType)
      {
        // opening tag
        case 0:
        {
          if (nameSpace != null && nameSpace.length() > 0)
          {
            // The namespace is bound to the prefix; for example, prefix "D", tag "prop" and
            // namespace "DAV:" give <D:prop xmlns:D="DAV:">.
            this.buffer.append("<" + prefix + ":" + tag + " xmlns:" + prefix +
                               "=\"" +
                               nameSpace + "\">");
          } // if
          else
          {
            this.buffer.append("<" + prefix + ":" + tag + ">");
          } // else

          break;
        }

        // closing tag
        case 1:
        {
          this.buffer.append("</" + prefix + ":" + tag + ">");

          break;
        }

        default:
        {
          if (nameSpace != null && nameSpace.length() > 0)
          {
            this.buffer.append("<" + prefix + ":" + tag + " xmlns:" + prefix +
                               "=\"" +
                               nameSpace +
                               "\"/>");
          } // if
          else
          {
            this.buffer.append("<" + prefix + ":" + tag + "/>");
          } // else

          break;
        }
      } // switch
    } // else
  } // appendElement

  public final void appendText(String text)
  {
    // Text goes in verbatim, so any markup characters it contains end up in the output as they
    // are.
    this.buffer.append(text);
  } // appendText

  public final void appendXmlDeclaration()
  {
    // Appended at the current end of the buffer, so it must be called before anything else to head
    // the document.
    this.buffer.append("<?xml version=\"1.0\" encoding=\"utf-8\" ?>");
  } // appendXmlDeclaration

} // End of class XmlBuilder
