package com.selnotec.service.connection.v3_0;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * JAXB uses this registry when a context is built from this package name. It discovers the
 * package's request and response classes through the create methods below. A type that has no
 * create method here is not known to a context built that way, so a new message class needs a
 * matching method. Each method only calls the no-argument constructor, so it carries no defaults
 * or validation of its own.
 */
@XmlRegistry
public class ObjectFactory
{

  /**
   * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.selnotec.service.connection.v3_0
   */
  public ObjectFactory()
  {
  }

  /**
   * Create an instance of {@link RenameFolderRequest}
   */
  public RenameFolderRequest createRenameFolderRequest()
  {
    // Every call returns a new, empty instance. Callers fill in all fields themselves, and two
    // calls never share an object.
    return new RenameFolderRequest();
  }

  /**
   * Create an instance of {@link AddConnectionRequest }
   */
  public AddConnectionRequest createAddConnectionRequest()
  {
    return new AddConnectionRequest();
  }

  /**
   * Create an instance of {@link DeleteFolderRequest }
   */
  public DeleteFolderRequest createDeleteFolderRequest()
  {
    return new DeleteFolderRequest();
  }

  /**
   * Create an instance of {@link UpdateConnectionResponse }
   */
  public UpdateConnectionResponse createUpdateConnectionResponse()
  {
    return new UpdateConnectionResponse();
  }

  /**
   * Create an instance of {@link GetConnectionRequest }
   */
  public GetConnectionRequest createGetConnectionRequest()
  {
    return new GetConnectionRequest();
  }

  /**
   * Create an instance of {@link PauseAllConnectionsResponse }
   */
  public PauseAllConnectionsResponse createPauseAllConnectionsResponse()
  {
    return new PauseAllConnectionsResponse();
  }

  /**
   * Create an instance of {@link StartAllConnectionsResponse }
   */
  public StartAllConnectionsResponse createStartAllConnectionsResponse()
  {
    return new StartAllConnectionsResponse();
  }

  /**
   * Create an instance of {@link GetFoldersRequest }
   */
  public GetFoldersRequest createGetFoldersRequest()
  {
    return new GetFoldersRequest();
  }

  /**
   * Create an instance of {@link AddConnectionResponse }
   */
  public AddConnectionResponse createAddConnectionResponse()
  {
    return new AddConnectionResponse();
  }

  /**
   * Create an instance of {@link GetConnectionResponse }
   */
  public GetConnectionResponse createGetConnectionResponse()
  {
    return new GetConnectionResponse();
  }

  /**
   * Create an instance of {@link PauseAllConnectionsRequest }
   */
  public PauseAllConnectionsRequest createPauseAllConnectionsRequest()
  {
    return new PauseAllConnectionsRequest();
  }

  /**
   * Create an instance of {@link GetFoldersResponse }
   */
  public GetFoldersResponse createGetFoldersResponse()
  {
    return new GetFoldersResponse();
  }

  /**
   * Create an instance of {@link AddFolderResponse }
   */
  public AddFolderResponse createAddFolderResponse()
  {
    return new AddFolderResponse();
  }

  /**
   * Create an instance of {@link StartAllConnectionsRequest }
   */
  public StartAllConnectionsRequest createStartAllConnectionsRequest()
  {
    return new StartAllConnectionsRequest();
  }

  /**
   * Create an instance of {@link MoveFolderRequest }
   */
  public MoveFolderRequest createMoveFolderRequest()
  {
    return new MoveFolderRequest();
  }

  /**
   * Create an instance of {@link DeleteConnectionRequest }
   */
  public DeleteConnectionRequest createDeleteConnectionRequest()
  {
    return new DeleteConnectionRequest();
  }

  /**
   * Create an instance of {@link UpdateConnectionRequest }
   */
  public UpdateConnectionRequest createUpdateConnectionRequest()
  {
    return new UpdateConnectionRequest();
  }

  /**
   * Create an instance of {@link GetFolderRequest }
   */
  public GetFolderRequest createGetFolderRequest()
  {
    return new GetFolderRequest();
  }

  /**
   * Create an instance of {@link MoveConnectionResponse }
   */
  public MoveConnectionResponse createMoveConnectionResponse()
  {
    return new MoveConnectionResponse();
  }

  /**
   * Create an instance of {@link GetConnectionsRequest }
   */
  public GetConnectionsRequest createGetConnectionsRequest()
  {
    return new GetConnectionsRequest();
  }

  /**
   * Create an instance of {@link RenameFolderResponse }
   */
  public RenameFolderResponse createRenameFolderResponse()
  {
    return new RenameFolderResponse();
  }

  /**
   * Create an instance of {@link GetFolderResponse }
   */
  public GetFolderResponse createGetFolderResponse()
  {
    return new GetFolderResponse();
  }

  /**
   * Create an instance of {@link DeleteFolderResponse }
   */
  public DeleteFolderResponse createDeleteFolderResponse()
  {
    return new DeleteFolderResponse();
  }

  /**
   * Create an instance of {@link MoveFolderResponse }
   */
  public MoveFolderResponse createMoveFolderResponse()
  {
    return new MoveFolderResponse();
  }

  /**
   * Create an instance of {@link DeleteConnectionResponse }
   */
  public DeleteConnectionResponse createDeleteConnectionResponse()
  {
    return new DeleteConnectionResponse();
  }

  /**
   * Create an instance of {@link AddFolderRequest }
   */
  public AddFolderRequest createAddFolderRequest()
  {
    return new AddFolderRequest();
  }

  /**
   * Create an instance of {@link StopAllConnectionsResponse }
   */
  public StopAllConnectionsResponse createStopAllConnectionsResponse()
  {
    return new StopAllConnectionsResponse();
  }

  /**
   * Create an instance of {@link StopAllConnectionsRequest }
   */
  public StopAllConnectionsRequest createStopAllConnectionsRequest()
  {
    return new StopAllConnectionsRequest();
  }

  /**
   * Create an instance of {@link GetConnectionsResponse }
   */
  public GetConnectionsResponse createGetConnectionsResponse()
  {
    return new GetConnectionsResponse();
  }

  /**
   * Create an instance of {@link MoveConnectionRequest }
   */
  public MoveConnectionRequest createMoveConnectionRequest()
  {
    return new MoveConnectionRequest();
  }

}
